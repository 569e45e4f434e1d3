/*
 * One-method contract that JNIMetricsCache forwards to and JNIMetricsCacheWrapper implements.
 */
package com.amazon.dee.alexaonwearos.metrics;

public interface MetricsCache {
    void pushAllMetrics();
}
