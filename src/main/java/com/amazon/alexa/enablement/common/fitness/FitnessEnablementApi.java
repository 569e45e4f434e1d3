/*
 * Maps each fitness API constant to the string it carries through the ApiType contract, and
 * converts back with fromValue. Callers compare and look up by getValue, not by the constant name,
 * because the two can differ.
 */
package com.amazon.alexa.enablement.common.fitness;

import com.amazon.alexa.enablement.common.message.ApiType;

public enum FitnessEnablementApi implements ApiType {
    FITNESS_CONTEXT_UPDATE("FitnessContextUpdate"),
    FITNESS_SESSION_ENDED("FitnessSessionEnded"),
    FITNESS_SESSION_PAUSED("FitnessSessionPaused"),
    FITNESS_SESSION_RESUMED("FitnessSessionResumed"),
    FITNESS_SESSION_STARTED("FitnessSessionStarted"),
    /**
     * The carried string here is not derived from the constant name.
     */
    FITNESS_STATS_ANNOUNCEMENT("MilestoneReached"),
    PAUSE_FITNESS_SESSION("PauseFitnessSession"),
    RESUME_FITNESS_SESSION("ResumeFitnessSession"),
    START_FITNESS_SESSION("StartFitnessSession"),
    STOP_FITNESS_SESSION("StopFitnessSession"),
    FITNESS_SESSION_ERROR("FitnessSessionError");

    public String value;

    FitnessEnablementApi(String value) {
        this.value = value;
    }

    /**
     * Linear scan over all constants comparing carried strings, for example "MilestoneReached"
     * yields FITNESS_STATS_ANNOUNCEMENT; null or any unmatched string never matches and ends in
     * EnumConstantNotPresentException.
     */
    public FitnessEnablementApi fromValue(String value) {
        for (FitnessEnablementApi type : values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        throw new EnumConstantNotPresentException(FitnessEnablementApi.class, value);
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
