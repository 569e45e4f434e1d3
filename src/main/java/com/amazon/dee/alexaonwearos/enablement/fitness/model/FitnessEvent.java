/*
 * Defines the value types for fitness session events, each built through a Lombok builder whose
 * setters begin with "with". MilestoneReached also converts an AlexaFitnessStats snapshot. Its
 * from() calls getSamples to turn each present stat into one normalized QuantitySample keyed by
 * quantity type. It calls getConditions to build a single above-threshold condition for the
 * leading stat. Both paths depend on the static quantityTypeMapping, which rescales each source
 * unit to kilometers, miles, seconds, kilocalories or counts, while the other event types only
 * carry data.
 */
package com.amazon.dee.alexaonwearos.enablement.fitness.model;

import androidx.core.util.Pair;

import com.amazon.alexa.enablement.common.fitness.stats.AlexaFitnessStat;
import com.amazon.alexa.enablement.common.fitness.stats.AlexaFitnessStatType;
import com.amazon.alexa.enablement.common.fitness.stats.AlexaFitnessStats;
import com.amazon.alexa.enablement.common.unit.AlexaMeasureUnit;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.SuperBuilder;

@SuppressWarnings("UnusedVariable")
public interface FitnessEvent {
    /**
     * Base for session-bound events; SuperBuilder lets a subclass builder such as
     * MilestoneReached's offer withSession alongside its own fields.
     */
    @SuperBuilder(setterPrefix = "with")
    class FitnessSessionControl implements FitnessEvent {
        private FitnessCommon.Session session;
    }

    @Value
    @SuperBuilder(setterPrefix = "with")
    class MilestoneReached extends FitnessSessionControl implements FitnessEvent {
        private static final String TAG = MilestoneReached.class.getSimpleName();

        public enum TriggerType {
            ABOVE_THRESHOLD,
            BELOW_THRESHOLD,
            WITHIN_THRESHOLD_RANGE,
            EXCEEDS_THRESHOLD_RANGE,
        }

        @Value
        public class Range {
            Double min;
            Double max;
        }

        @Value
        @Builder(setterPrefix = "with")
        public static class Condition {
            /**
             * Lombok's NonNull makes build() throw a NullPointerException if any of these three
             * fields is left unset.
             */
            @NonNull TriggerType triggerType;
            @NonNull FitnessCommon.QuantityType quantityType;
            @NonNull FitnessCommon.UnitType unitType;
            Double thresholdValue;
            Range thresholdRange;
        }

        /**
         * Keyed by quantity type, with a one-element list per stat present in the snapshot, so a
         * type whose stat was null is absent rather than mapped to an empty list.
         */
        Map<FitnessCommon.QuantityType, List<FitnessCommon.QuantitySample>> samples;
        List<Condition> conditions;
        Boolean isMotivationEnabled;

        /**
         * Maps a source unit to a multiplier and a target unit, and a value is converted by
         * multiplying. For example, 2500 METER × 0.001 = 2.5 KILOMETER and 90 MINUTE × 60 = 5400
         * SECOND. A unit not listed here yields null on lookup.
         */
        private static Map<AlexaMeasureUnit.UnitType, Pair<Double, FitnessCommon.UnitType>> quantityTypeMapping = new HashMap<AlexaMeasureUnit.UnitType, Pair<Double, FitnessCommon.UnitType>>() {{
            // Kilometers
            put(AlexaMeasureUnit.Distance.KILOMETER, new Pair<Double, FitnessCommon.UnitType>(1.0, FitnessCommon.UnitType.KILOMETER));

            // Meters
            put(AlexaMeasureUnit.Distance.METER, new Pair<Double, FitnessCommon.UnitType>(0.001, FitnessCommon.UnitType.KILOMETER));

            // Miles
            put(AlexaMeasureUnit.Distance.MILE, new Pair<Double, FitnessCommon.UnitType>(1.0, FitnessCommon.UnitType.MILE));
            // Feet and yards fold into miles: 5280 ft × 0.000189394 ≈ 1.0 mile, and 1760 yd ×
            // 0.000568182 ≈ 1.0 mile.
            put(AlexaMeasureUnit.Distance.FOOT, new Pair<Double, FitnessCommon.UnitType>(0.000189394, FitnessCommon.UnitType.MILE));
            put(AlexaMeasureUnit.Distance.YARD, new Pair<Double, FitnessCommon.UnitType>(0.000568182, FitnessCommon.UnitType.MILE));

            // Time
            // Seconds
            put(AlexaMeasureUnit.Time.SECOND, new Pair<Double, FitnessCommon.UnitType>(1.0, FitnessCommon.UnitType.SECOND));

            // Minutes
            put(AlexaMeasureUnit.Time.MINUTE, new Pair<Double, FitnessCommon.UnitType>(60.0, FitnessCommon.UnitType.SECOND));

            // Hours
            put(AlexaMeasureUnit.Time.HOUR, new Pair<Double, FitnessCommon.UnitType>(3600.0, FitnessCommon.UnitType.SECOND));

            // Calories
            put(AlexaMeasureUnit.Energy.CALORIE, new Pair<Double, FitnessCommon.UnitType>(0.001, FitnessCommon.UnitType.KCAL));

            // Kilocalories
            put(AlexaMeasureUnit.Energy.KILOCALORIE, new Pair<Double, FitnessCommon.UnitType>(1.0, FitnessCommon.UnitType.KCAL));

            // Step Counts
            put(AlexaMeasureUnit.Number.COUNT, new Pair<Double, FitnessCommon.UnitType>(1.0, FitnessCommon.UnitType.COUNT));
        }};

        /**
         * Translates the requested leading stat type to a quantity type. ELEVATION and SPEED are
         * mapped here but have no pair in getQuantityTypeAndStatMapping, so choosing either makes
         * getConditions throw.
         */
        private static Map<AlexaFitnessStatType, FitnessCommon.QuantityType> quantityStatTypeMapping = new HashMap<AlexaFitnessStatType, FitnessCommon.QuantityType>() {{
            put(AlexaFitnessStatType.CALORIES, FitnessCommon.QuantityType.CALORIES);
            put(AlexaFitnessStatType.ELEVATION, FitnessCommon.QuantityType.ELEVATION);
            put(AlexaFitnessStatType.DISTANCE, FitnessCommon.QuantityType.DISTANCE);
            put(AlexaFitnessStatType.DURATION, FitnessCommon.QuantityType.DURATION);
            put(AlexaFitnessStatType.HEART_RATE, FitnessCommon.QuantityType.HEART_RATE);
            put(AlexaFitnessStatType.SPEED, FitnessCommon.QuantityType.SPEED);
            put(AlexaFitnessStatType.STEP, FitnessCommon.QuantityType.STEP);
        }};

        /**
         * Wraps one stat as a single-sample list: the value is multiplied by the mapped factor,
         * labelled with the target unit and stamped with the current time. The stat's unit must be
         * a key of quantityTypeMapping, or unitInfo is null and the dereference below throws.
         */
        private static List<FitnessCommon.QuantitySample> quantitySamplesFromTypeAndStat(FitnessCommon.QuantityType type, AlexaFitnessStat stat) {
            AlexaMeasureUnit.UnitType unitType = stat.getUnit();
            Pair<Double, FitnessCommon.UnitType> unitInfo = quantityTypeMapping.get(unitType);

            // Heart rate is reported as an average; every other quantity is reported as its latest
            // value.
            FitnessCommon.AggregationType aggregationType = type.equals(FitnessCommon.QuantityType.HEART_RATE) ?
                    FitnessCommon.AggregationType.AVERAGE : FitnessCommon.AggregationType.LATEST;

            return Arrays.asList(FitnessCommon.QuantitySample.builder()
                    .withAggregationType(aggregationType)
                    .withUnitType(unitInfo.second)
                    .withValue(stat.getValue().doubleValue() * unitInfo.first)
                    .withLastUpdatedTime(ZonedDateTime.now())
                    .build());
        }

        /**
         * A leading stat type absent from quantityStatTypeMapping falls back to DISTANCE. A
         * RuntimeException from getConditions propagates out of this method, so no event is built.
         */
        public static FitnessEvent.MilestoneReached from(FitnessCommon.Session session, Boolean isMotivationEnabled, AlexaFitnessStatType leadingStatType, AlexaFitnessStats alexaStats) {
            return FitnessEvent.MilestoneReached.builder()
                    .withSamples(getSamples(alexaStats))
                    .withConditions(getConditions(alexaStats, quantityStatTypeMapping.getOrDefault(leadingStatType, FitnessCommon.QuantityType.DISTANCE)))
                    .withIsMotivationEnabled(isMotivationEnabled)
                    .withSession(session)
                    .build();
        }

        /**
         * Pairs five quantity types with their stats in a fixed order. A stat may be null when the
         * snapshot lacks it: getSamples skips such pairs, and getConditions turns one into an
         * exception.
         */
        private static List<Pair<FitnessCommon.QuantityType, AlexaFitnessStat>> getQuantityTypeAndStatMapping(AlexaFitnessStats alexaFitnessStats) {
            return Arrays.asList(
                    new Pair<>(FitnessCommon.QuantityType.DURATION, alexaFitnessStats.getDuration()),
                    new Pair<>(FitnessCommon.QuantityType.DISTANCE, alexaFitnessStats.getDistance()),
                    new Pair<>(FitnessCommon.QuantityType.CALORIES, alexaFitnessStats.getCalories()),
                    new Pair<>(FitnessCommon.QuantityType.STEP, alexaFitnessStats.getSteps()),
                    new Pair<>(FitnessCommon.QuantityType.HEART_RATE, alexaFitnessStats.getHeartbeatsPerMinute())
            );
         }

        public static List<Condition> getConditions(AlexaFitnessStats alexaFitnessStats, FitnessCommon.QuantityType leadingStatType) throws RuntimeException {

            List<Condition> conditions = new ArrayList<>();
            try {
                List<Pair<FitnessCommon.QuantityType, AlexaFitnessStat>> quantityTypesAndStatsMapping = getQuantityTypeAndStatMapping(alexaFitnessStats);
                // get() throws NoSuchElementException when the leading type is not among the five
                // pairs, and a null leading stat throws on getUnit below; both cases land in the
                // catch.
                AlexaFitnessStat leadingStat = quantityTypesAndStatsMapping.stream()
                        .filter(q -> q.first.equals(leadingStatType))
                        .findFirst()
                        .get().second;
                // Only the trigger, quantity and converted unit are set, so thresholdValue and
                // thresholdRange stay null. For example, a leading DISTANCE stat measured in METER
                // yields unit KILOMETER.
                conditions.add(MilestoneReached.Condition.builder()
                                .withQuantityType(leadingStatType)
                                .withUnitType(quantityTypeMapping.get(leadingStat.getUnit()).second)
                                .withTriggerType(MilestoneReached.TriggerType.ABOVE_THRESHOLD)
                                .build());
            } catch (RuntimeException e) {
                // The replacement carries only this message, and the caught exception is not
                // attached as its cause.
                throw new RuntimeException("Stat is missing from AlexaFitnessContext though it was included as the leadingStat.");
            }
            return conditions;
        }

        public static Map<FitnessCommon.QuantityType, List<FitnessCommon.QuantitySample>> getSamples(AlexaFitnessStats alexaFitnessStats){
            Map<FitnessCommon.QuantityType, List<FitnessCommon.QuantitySample>> quantitySamples = new HashMap<>();
            List<Pair<FitnessCommon.QuantityType, AlexaFitnessStat>> quantityTypesAndStatsMapping = getQuantityTypeAndStatMapping(alexaFitnessStats);
            quantityTypesAndStatsMapping.forEach(stat -> {
                if (stat.second == null) {
                    return;
                }
                // Each quantity type occurs once in the pair list, so no put here overwrites an
                // earlier entry.
                quantitySamples.put(stat.first, quantitySamplesFromTypeAndStat(stat.first, stat.second));
            });
            return quantitySamples;
        }
    }

    /**
     * Session end event whose samples have the same shape as MilestoneReached.samples. endTime is
     * held as a String, and this type enforces no format on it.
     */
    @Value
    @Builder(setterPrefix = "with")
    class FitnessSessionEnded implements FitnessEvent {
        FitnessCommon.Session session;
        Boolean isWorkoutSummaryEnabled;
        String reason;
        String endTime;
        Map<FitnessCommon.QuantityType, List<FitnessCommon.QuantitySample>> samples;
    }

    @Value
    @Builder(setterPrefix = "with")
    class FitnessSessionError implements FitnessEvent {
        FitnessCommon.Session session;
        String type;
        String message;
    }

    @Value
    @Builder(setterPrefix = "with")
    class FitnessContextUpdate implements FitnessEvent {
        String sessionId;
        Map<FitnessCommon.QuantityType, List<FitnessCommon.QuantitySample>> samples;
    }
}
