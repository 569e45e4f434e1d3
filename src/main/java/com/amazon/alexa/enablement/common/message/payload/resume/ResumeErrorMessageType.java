/*
 * Reasons a resume attempt fails, carried in FitnessSessionResumeError.reason.
 */
package com.amazon.alexa.enablement.common.message.payload.resume;

public enum ResumeErrorMessageType {
    FAILED,
    DOES_NOT_EXIST,
    ALREADY_EXIST
}
