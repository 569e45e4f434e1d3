/*
 * Java peer of a native object whose pushAllMetrics forwards straight to the native send call.
 */
package com.amazon.dee.alexaonwearosv2jni;

import com.facebook.jni.HybridData;

public class JNIMetricsCache {
    private final HybridData mHybridData = initHybrid();

    public void pushAllMetrics() {
        sendPushAllMetrics();
    }

    private native HybridData initHybrid();
    private native void sendPushAllMetrics();
}
