/*
 * Holds one MetricsCache in a static field and forwards pushAllMetrics to it; until
 * setMetricsCache supplies one, a push does nothing.
 */
package com.amazon.dee.alexaonwearos.metrics;

public final class JNIMetricsCache {

    private static MetricsCache metricsCache;

    private JNIMetricsCache() {
    }

    public static void setMetricsCache(MetricsCache metricsCacheObject) {
        metricsCache = metricsCacheObject;
    }

    public static void pushAllMetrics() {
        if(metricsCache != null) {
            metricsCache.pushAllMetrics();
        }
    }
}
