package com.amazon.dee.alexaonwearos.enablement.fitness.model;

import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessEnvironment;
import com.amazon.dee.alexaonwearos.enablement.fitness.model.exception.InvalidWorkoutTypeException;

import java.time.ZonedDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

/**
 * Commonly used classes throughout the data model.
 */
public interface FitnessCommon {
    /**
     * All available health and fitness metrics supported by the system.
     */
    @SuppressWarnings("unused")
    enum QuantityType {
        STEP,
        CALORIES,
        DISTANCE,
        DURATION,
        SPEED,
        HEART_RATE,
        ELEVATION
    }

    /**
     * All available health and fitness metrics units supported by the system.
     */
    @SuppressWarnings("unused")
    enum UnitType {
        COUNT,
        KCAL,
        KILOMETER,
        MILE,
        SECOND,
        MPH,
        KPH,
        BPM,
    }

    @SuppressWarnings("unused")
    enum AggregationType {
        LATEST,
        AVERAGE,
        MAX,
        MIN
    }

    @Getter
    @AllArgsConstructor
    enum WorkoutType {
        WALK("WALKING"),
        RUN("RUNNING");

        private final String activityType;

        /**
         * Retrieves a WorkoutType from an activity type string.
         *
         * @param activityType Activity type string.
         * @return WorkoutType.
         * @throws InvalidWorkoutTypeException if no WorkoutType is found for the activity type.
         */
        public static WorkoutType fromActivityType(final String activityType)
                throws InvalidWorkoutTypeException {
            // Linear scan over both constants. The lookup matches the activity string, not the
            // constant name (RUN is stored as "RUNNING"), so valueOf would not work here.
            for (WorkoutType type : WorkoutType.values()) {
                // Called on the constant's string, so a null argument just fails to match. It then
                // lands in the throw below instead of raising a NullPointerException.
                if (type.activityType.equals(activityType)) {
                    return type;
                }
            }
            // Matching is exact and case-sensitive, so "running" or "RUN" also ends here.
            throw new InvalidWorkoutTypeException("No corresponding WorkoutType for " + activityType);
        }
    }

    /**
     * A representation of a Quantity Datatype.
     */
    @SuppressWarnings("unused")
    @Value
    @Builder(setterPrefix = "with")
    class QuantitySample {
        @NonNull
        UnitType unitType;

        @NonNull
        Double value;

        @NonNull
        ZonedDateTime lastUpdatedTime;

        @NonNull
        AggregationType aggregationType;

        /**
         * Optional, unlike the fields above; build() accepts null here.
         */
        Double aggregationDuration;
    }

    /**
     * Represents a live workout session on the device.
     */
    @Value
    @Builder(setterPrefix = "with")
    class Session {
        String id;
        String providerId;
        AlexaFitnessEnvironment environmentType;
        WorkoutType workoutType;
        String startTime;

        public static Session fromFitnessContextAndProviderId(
                final AlexaFitnessContext context, final String providerId)
                throws InvalidWorkoutTypeException {
            // The workout type is resolved while the builder chain runs, so an unknown activity
            // type throws and no Session is returned.
            return Session.builder()
                    .withEnvironmentType(context.getEnvironment())
                    .withId(context.getSessionId())
                    .withProviderId(providerId)
                    .withWorkoutType(WorkoutType.fromActivityType(context.getActivityType()))
                    .withStartTime(context.getStartTime().toString())
                    .build();
        }
    }
}
