/*
 * Message payload that reports a change in the fitness context. Callers build it with the
 * with-prefixed builder and supply only the context; the message name is fixed.
 */
package com.amazon.alexa.enablement.common.fitness.payload;

import com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder(setterPrefix = "with")
@EqualsAndHashCode(callSuper = false)
@ToString
public class FitnessContextUpdatePayload extends FitnessPayload {

    /**
     * The field is final and already initialised, so Lombok's builder skips it and every instance
     * carries the same API name.
     */
    public final String name = FitnessEnablementApi.FITNESS_CONTEXT_UPDATE.getValue();
    public final AlexaFitnessContext fitnessContext;
}
