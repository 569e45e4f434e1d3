/*
 * Pairs an Integer energy amount with an energy unit, adding nothing beyond the base stat.
 */
package com.amazon.alexa.enablement.common.fitness.stats;

import com.amazon.alexa.enablement.common.unit.AlexaMeasureUnit;

public class AlexaFitnessEnergyStat extends AlexaFitnessStat<Integer, AlexaMeasureUnit.Energy> {

    public AlexaFitnessEnergyStat(Integer value, AlexaMeasureUnit.Energy unit) {
        super(value, unit);
    }
}
