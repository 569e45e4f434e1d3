/*
 * Lists the reasons a fitness session can end, such as a user request.
 */
package com.amazon.alexa.enablement.common.fitness.payload;

public enum AlexaFitnessSessionEndedReason {
    DEVICE_UNREACHABLE,
    NO_FITNESS_DATA,
    RECOVERY_FAILED,
    UNKNOWN,
    USER_REQUEST,
    USER_INACTIVE
}
