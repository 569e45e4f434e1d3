/*
 * Abstract base that lets fitness payload subclasses chain Lombok builders through Payload.
 */
package com.amazon.alexa.enablement.common.fitness.payload;

import com.amazon.alexa.enablement.common.message.Payload;

import lombok.experimental.SuperBuilder;

@SuperBuilder
public abstract class FitnessPayload extends Payload {

}
