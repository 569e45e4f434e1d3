package com.amazon.dee.alexaonwearos.pojos.metrics;

/**
 * Each implementation picks the table its own fields are recorded under.
 */
public interface BaseExtensionFields {
    //Method defined in order to be implemented in the subclasses,
    //Helps in handling different types of Extension classes.
    public MetricsMessagePayloadExtension toMetricsMessagePayloadExtension();
}
