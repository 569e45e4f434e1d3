/*
 * Carries one CloudWatch metric: API name, latency, success flag, units and dimensions. The
 * all-args constructor is package-private, so callers elsewhere build instances through the
 * generated builder. toMetricsMessagePayloadExtension tags the object with the CLOUDWATCH table so
 * that MetricsMessagePayload can wrap it.
 */
package com.amazon.dee.alexaonwearos.pojos.metrics;

import com.amazon.dee.alexaonwearos.constants.MetricsConstants;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * This Class is to be used to extend the metrics service for emitting CloudWatch metrics from the application
 */
@Builder(builderClassName = "CloudWatchExtensionFieldsBuilder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
public class CloudWatchExtensionFields implements BaseExtensionFields {
    private String api;
    private int latency;
    private boolean isSuccess;
    private String units;
    private Dimension[] dimensions;

    @Override
    public MetricsMessagePayloadExtension toMetricsMessagePayloadExtension(){
        return new MetricsMessagePayloadExtension(this, MetricsConstants.PayloadExtensionTable.CLOUDWATCH);
    }

    @Getter
    public static class Dimension{
        private String Name;
        private String Value;

        /**
         * Stores one name/value pair. Lombok derives getName and getValue from the capitalized
         * field names.
         */
        public Dimension(String Name, String Value){
            this.Name = Name;
            this.Value = Value;
        }
    }
}
