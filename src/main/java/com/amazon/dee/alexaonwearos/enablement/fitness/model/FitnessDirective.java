package com.amazon.dee.alexaonwearos.enablement.fitness.model;

import lombok.Builder;
import lombok.Value;

/**
 * Directives from Skills conforming to the Alexa Fitness model. These directives can control the
 * state of a live Session per the Alexa Fitness schema.
 */
public interface FitnessDirective {
    /**
     * Start a fitness session on the wearable device.
     */
    @Value
    @Builder(setterPrefix = "with")
    class StartFitnessSession implements FitnessDirective {
        String providerId;
        /**
         * Kept as a raw string; unlike Session, it is not converted to AlexaFitnessEnvironment
         * here.
         */
        String environmentType;
        FitnessCommon.WorkoutType workoutType;
    }

    /**
     * Stop a fitness session on the wearable device.
     */
    @Value
    @Builder(setterPrefix = "with")
    class StopFitnessSession implements FitnessDirective {
        /**
         * Stop, pause and resume identify the session only by this id. Nothing here checks it for
         * null.
         */
        String sessionId;
    }

    /**
     * Pause a fitness session on the wearable device.
     */
    @Value
    @Builder(setterPrefix = "with")
    class PauseFitnessSession implements FitnessDirective {
        String sessionId;
    }

    /**
     * Resume a fitness session on the wearable device.
     */
    @Value
    @Builder(setterPrefix = "with")
    class ResumeFitnessSession implements FitnessDirective {
        String sessionId;
    }
}
