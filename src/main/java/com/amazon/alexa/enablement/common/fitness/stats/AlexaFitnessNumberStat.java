/*
 * Pairs an Integer count with a number unit; the stats builder uses it for steps and heart rate.
 */
package com.amazon.alexa.enablement.common.fitness.stats;

import com.amazon.alexa.enablement.common.unit.AlexaMeasureUnit;

public class AlexaFitnessNumberStat extends AlexaFitnessStat<Integer, AlexaMeasureUnit.Number> {

    public AlexaFitnessNumberStat(Integer value, AlexaMeasureUnit.Number unit) {
        super(value, unit);
    }
}
