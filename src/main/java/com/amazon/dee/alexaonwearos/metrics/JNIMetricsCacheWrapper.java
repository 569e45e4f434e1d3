/*
 * Adapts a native metrics cache object to the MetricsCache interface as a lazily created
 * singleton. The static initializer runs NativeLoaderWrapper.init and then builds the JNI cache
 * object, so both happen once, when this class is first used, before any instance exists.
 */
package com.amazon.dee.alexaonwearos.metrics;

import com.amazon.dee.alexaonwearos.NativeLoaderWrapper;
import com.amazon.dee.alexaonwearos.logging.Log;

public final class JNIMetricsCacheWrapper implements MetricsCache {

    private static final String TAG = JNIMetricsCacheWrapper.class.getSimpleName();

    private static JNIMetricsCacheWrapper instance;

    private static final com.amazon.dee.alexaonwearosv2jni.JNIMetricsCache METRICS_CACHE;
    static {
        NativeLoaderWrapper.init();
        METRICS_CACHE = new com.amazon.dee.alexaonwearosv2jni.JNIMetricsCache();
    }

    public static JNIMetricsCacheWrapper getInstance() {
        if (instance == null) {
            instance = new JNIMetricsCacheWrapper();
        }
        return instance;
    }

    @Override
    public void pushAllMetrics() {
        if (METRICS_CACHE != null) {
            Log.debug(TAG, "In pushAllMetrics");
            METRICS_CACHE.pushAllMetrics();
        }
    }
}
