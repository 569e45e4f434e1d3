/*
 * Payload that names a provider application and a fitness start context, built through a Lombok
 * builder whose setters use the with prefix.
 */
package com.amazon.alexa.enablement.common.message.payload.start;

import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessStartContext;
import com.amazon.alexa.enablement.common.message.Payload;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@EqualsAndHashCode
@ToString
@SuperBuilder(setterPrefix = "with")
public class StartFitnessSession extends Payload {
  /**
   * Final with an initializer, so the builder offers no setter for it and every instance carries
   * this fixed name.
   */
  public final String name = "StartFitnessSession";
  public final IRemoteApplication provider;
  public final AlexaFitnessStartContext alexaFitnessStartContext;
}
