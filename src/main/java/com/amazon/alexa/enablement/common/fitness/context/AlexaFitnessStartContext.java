/*
 * Immutable start request with only environment and activity type, built through with-prefixed
 * builder setters.
 */
package com.amazon.alexa.enablement.common.fitness.context;

import lombok.Builder;
import lombok.Value;

/**
 * What a session is asked to start with.
 */
@Value
@Builder(setterPrefix = "with")
public class AlexaFitnessStartContext {

    AlexaFitnessEnvironment environment;
    /** "RUNNING" or "WALKING". */
    String activityType;
}
