/*
 * Immutable directive of a header and a raw string payload, built via a with-prefixed builder;
 * null fields throw NullPointerException.
 */
package com.amazon.dee.alexaonwearos.messages.avs;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
@Builder(setterPrefix = "with")
public class AVSDirective {
    @NonNull
    private final AVSHeader header;
    @NonNull
    private final String payload;
}
