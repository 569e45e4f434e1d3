/*
 * Payload that carries an updated fitness context, built through a Lombok builder with
 * with-prefixed setters.
 */
package com.amazon.alexa.enablement.common.message.payload.update;

import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.message.Payload;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@EqualsAndHashCode
@ToString
@SuperBuilder(setterPrefix = "with")
public class FitnessContextUpdateMessage extends Payload {
  public final AlexaFitnessContext fitnessContext;
  /**
   * Final with an initializer, so the builder cannot set it.
   */
  public final String name = "FitnessContextUpdateMessage";
}
