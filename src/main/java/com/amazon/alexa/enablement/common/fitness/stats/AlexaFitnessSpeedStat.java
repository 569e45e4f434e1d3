package com.amazon.alexa.enablement.common.fitness.stats;

import com.amazon.alexa.enablement.common.unit.AlexaMeasureUnit;

import lombok.EqualsAndHashCode;

/**
 * The inherited unit is the distance part and timeUnit is the divisor. Equals and hashCode compare
 * the value, the distance unit and the time unit.
 */
@EqualsAndHashCode(callSuper = true)
public class AlexaFitnessSpeedStat extends AlexaFitnessStat<Double, AlexaMeasureUnit.Distance> {

    public final AlexaMeasureUnit.Time timeUnit;

    public AlexaFitnessSpeedStat(final Double value, final AlexaMeasureUnit.Distance unit,
                                 final AlexaMeasureUnit.Time timeUnit) {
        super(value, unit);
        this.timeUnit = timeUnit;
    }

    public static AlexaFitnessSpeedStat kph(final Double value) {
        return new AlexaFitnessSpeedStat(value, AlexaMeasureUnit.Distance.KILOMETER, AlexaMeasureUnit.Time.HOUR);
    }

    public static AlexaFitnessSpeedStat mph(final Double value) {
        return new AlexaFitnessSpeedStat(value, AlexaMeasureUnit.Distance.MILE, AlexaMeasureUnit.Time.HOUR);
    }

    public AlexaMeasureUnit.Time getTimeUnit() {
        return this.timeUnit;
    }
}
