/*
 * Pairs a Double duration with a time unit. The minutes and seconds factories only fix the unit
 * without converting, so seconds(90.0) stays value 90 with unit SECOND.
 */
package com.amazon.alexa.enablement.common.fitness.stats;

import com.amazon.alexa.enablement.common.unit.AlexaMeasureUnit;

public class AlexaFitnessTimeStat extends AlexaFitnessStat<Double, AlexaMeasureUnit.Time> {

    public AlexaFitnessTimeStat(Double value, AlexaMeasureUnit.Time unit) {
        super(value, unit);
    }

    public static AlexaFitnessTimeStat minutes(Double value) {
        return new AlexaFitnessTimeStat(value, AlexaMeasureUnit.Time.MINUTE);
    }

    public static AlexaFitnessTimeStat seconds(Double value) {
        return new AlexaFitnessTimeStat(value, AlexaMeasureUnit.Time.SECOND);
    }
}
