package com.amazon.dee.alexaonwearos.messages.avs;

import lombok.Builder;
import lombok.Value;

/**
 * AVSEventEnvelope wraps a single AVS event.
 * @see AVSEvent
 */
@Value
@Builder(setterPrefix = "with")
public class AVSEventEnvelope {
    /**
     * Raw type, so the payload type of the wrapped event is not kept.
     */
    AVSEvent event;
}
