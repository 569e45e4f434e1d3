/*
 * Payload that tells a connected provider the assistant's state; its fixed name is the key
 * PayloadSerializer uses to pick this class when reading it back, so it must not change.
 */
package com.amazon.alexa.enablement.common.message.payload.alexa;

import com.amazon.alexa.enablement.common.message.Payload;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(setterPrefix = "with")
@EqualsAndHashCode(callSuper = true)
@ToString
public class AlexaStateUpdate extends Payload {

    /**
     * An initialized final field gets no builder setter, so every instance carries this name.
     */
    public final String name = "AlexaStateUpdate";
    public final AlexaState alexaState;
}
