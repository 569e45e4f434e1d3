/*
 * Lombok's @Value makes each field private and final and adds value equality, and the
 * with-prefixed builder leaves unset fields null, such as endTime in the round-trip test.
 */
package com.amazon.alexa.enablement.common.fitness.context;

import com.amazon.alexa.enablement.common.fitness.stats.AlexaFitnessStats;

import java.time.ZonedDateTime;

import lombok.Builder;
import lombok.Value;

/**
 * A running or finished session as its provider app reports it.
 */
@Value
@Builder(setterPrefix = "with")
public class AlexaFitnessContext {

    String sessionId;
    /** "RUNNING" or "WALKING". */
    String activityType;
    AlexaFitnessEnvironment environment;
    ZonedDateTime startTime;
    ZonedDateTime endTime;
    AlexaFitnessStats stats;
}
