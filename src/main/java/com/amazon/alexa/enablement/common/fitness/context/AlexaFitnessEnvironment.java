/*
 * Where a fitness session takes place: indoors or outdoors.
 */
package com.amazon.alexa.enablement.common.fitness.context;

public enum AlexaFitnessEnvironment {
    INDOOR,
    OUTDOOR
}
