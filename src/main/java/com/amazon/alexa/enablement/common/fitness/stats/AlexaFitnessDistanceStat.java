/*
 * Holds a Double distance together with a distance unit. The static factories only fix the unit,
 * and the per-methods turn the same number into a speed by adding a time unit as the divisor.
 * Values are passed through without checks, so a null value reaches the base stat as is.
 */
package com.amazon.alexa.enablement.common.fitness.stats;

import com.amazon.alexa.enablement.common.unit.AlexaMeasureUnit;

public class AlexaFitnessDistanceStat extends AlexaFitnessStat<Double, AlexaMeasureUnit.Distance> {

    public AlexaFitnessDistanceStat(Double value, AlexaMeasureUnit.Distance unit) {
        super(value, unit);
    }

    public static AlexaFitnessDistanceStat feet(Double value) {
        return new AlexaFitnessDistanceStat(value, AlexaMeasureUnit.Distance.FOOT);
    }

    public static AlexaFitnessDistanceStat km(Double value) {
        return new AlexaFitnessDistanceStat(value, AlexaMeasureUnit.Distance.KILOMETER);
    }

    public static AlexaFitnessDistanceStat meters(Double value) {
        return new AlexaFitnessDistanceStat(value, AlexaMeasureUnit.Distance.METER);
    }

    public static AlexaFitnessDistanceStat miles(Double value) {
        return new AlexaFitnessDistanceStat(value, AlexaMeasureUnit.Distance.MILE);
    }

    public static AlexaFitnessDistanceStat yards(Double value) {
        return new AlexaFitnessDistanceStat(value, AlexaMeasureUnit.Distance.YARD);
    }

    /**
     * No conversion happens here: the distance value and unit are reused unchanged, so
     * km(5.0).perHour() is 5 km per hour and km(5.0).perMinute() is 5 km per minute.
     */
    public AlexaFitnessSpeedStat perHour() {
        return new AlexaFitnessSpeedStat(this.getValue(), this.getUnit(), AlexaMeasureUnit.Time.HOUR);
    }

    public AlexaFitnessSpeedStat perMinute() {
        return new AlexaFitnessSpeedStat(this.getValue(), this.getUnit(), AlexaMeasureUnit.Time.MINUTE);
    }

    public AlexaFitnessSpeedStat perSecond() {
        return new AlexaFitnessSpeedStat(this.getValue(), this.getUnit(), AlexaMeasureUnit.Time.SECOND);
    }
}
