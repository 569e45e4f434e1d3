/*
 * Pairs a metric-fields object with the name of its target table. The name is stored as the enum's
 * toString result, so it serializes as a plain string.
 */
package com.amazon.dee.alexaonwearos.pojos.metrics;

import com.amazon.dee.alexaonwearos.constants.MetricsConstants;

import lombok.Getter;

@Getter
public class MetricsMessagePayloadExtension {
    private final String table;
    private final BaseExtensionFields fields;

    public MetricsMessagePayloadExtension(BaseExtensionFields fields, MetricsConstants.PayloadExtensionTable table){
        this.table = table.toString();
        this.fields = fields;
    }
}
