/*
 * Message payload that reports a fitness session error. It carries the provider, the current
 * fitness context, an error type and a free-text description.
 */
package com.amazon.alexa.enablement.common.fitness.payload;

import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Unlike the context update payload, equality and hash code here also include the inherited
 * Payload fields.
 */
@Getter
@SuperBuilder(setterPrefix = "with")
@EqualsAndHashCode(callSuper = true)
@ToString
public class FitnessStateErrorPayload extends FitnessPayload {

    public final String name = FitnessEnablementApi.FITNESS_SESSION_ERROR.getValue();

    // Payload Attributes
    public final IRemoteApplication provider;
    public final AlexaFitnessContext fitnessContext;
    /**
     * Typed as the shared interface, so it can hold a constant from any of Started, Paused,
     * Resumed or Ended.
     */
    public final FitnessStateError.Type errorMessageType;
    public final String description;
}
