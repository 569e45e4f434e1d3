/*
 * Groups one workout's stats, and each field holds a typed value-unit pair that may be left unset.
 * The Lombok builder is extended so that calories, steps and heart rate can be given as plain
 * Integers. Distance, duration and speed are set as stat objects through the generated
 * with-methods.
 */
package com.amazon.alexa.enablement.common.fitness.stats;

import com.amazon.alexa.enablement.common.unit.AlexaMeasureUnit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@AllArgsConstructor
@Builder(setterPrefix = "with")
public class AlexaFitnessStats {

    public AlexaFitnessEnergyStat calories;
    public AlexaFitnessDistanceStat distance;
    public AlexaFitnessTimeStat duration;
    public AlexaFitnessSpeedStat speed;
    public AlexaFitnessNumberStat steps;
    public AlexaFitnessNumberStat heartbeatsPerMinute;

    public static class AlexaFitnessStatsBuilder {

        // Plain counts are wrapped into stats with their fixed unit.
        public AlexaFitnessStatsBuilder withCalories(final Integer calories) {
            // A null Integer still produces a stat object, so the field becomes a non-null stat
            // whose value is null.
            this.calories = new AlexaFitnessEnergyStat(calories, AlexaMeasureUnit.Energy.CALORIE);
            return this;
        }

        public AlexaFitnessStatsBuilder withHeartbeatsPerMinute(final Integer heartbeatsPerMinute) {
            // The unit is COUNT, so 72 beats per minute is stored as value 72 with COUNT; the
            // per-minute meaning comes only from the field name.
            this.heartbeatsPerMinute = new AlexaFitnessNumberStat(heartbeatsPerMinute, AlexaMeasureUnit.Number.COUNT);
            return this;
        }

        public AlexaFitnessStatsBuilder withSteps(final Integer steps) {
            this.steps = new AlexaFitnessNumberStat(steps, AlexaMeasureUnit.Number.COUNT);
            return this;
        }
    }
}
