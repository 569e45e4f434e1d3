/*
 * Immutable event pairing a header with a payload of any type.
 */
package com.amazon.dee.alexaonwearos.messages.avs;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(setterPrefix = "with")
public class AVSEvent<T> {
    AVSHeader header;
    T payload;
}
