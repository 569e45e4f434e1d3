package com.amazon.alexa.enablement.common.fitness.stats;

/**
 * Represents fitness stat type to be reported.
 */
public enum AlexaFitnessStatType {
    /**
     * Every constant except ELEVATION has a matching field in AlexaFitnessStats.
     */
    STEP,
    CALORIES,
    DISTANCE,
    DURATION,
    SPEED,
    HEART_RATE,
    ELEVATION,
}
