package com.amazon.alexa.enablement.common.fitness.stats;

import com.amazon.alexa.enablement.common.unit.AlexaMeasureUnit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * A fitness stat value and unit pair. This is a low-level building block for higher level stats.
 */
@Data
@AllArgsConstructor
@Builder(setterPrefix = "with")
public class AlexaFitnessStat<T extends Number, U extends AlexaMeasureUnit.UnitType> {

    /**
     * Fields are public and mutable. Lombok also adds setters, equals, hashCode, toString and a
     * withValue/withUnit builder.
     */
    public T value;
    public U unit;
}
