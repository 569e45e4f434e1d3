package com.amazon.dee.alexaonwearos.enablement.fitness.model.exception;

/**
 * Represents an invalid workout type.
 */
public class InvalidWorkoutTypeException extends Exception {
    public InvalidWorkoutTypeException(final String message) {
        super(message);
    }
}
