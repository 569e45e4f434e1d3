/*
 * WorkManager task that pushes all cached native metrics. doWork runs on a background thread,
 * points JNIMetricsCache at the wrapper singleton before pushing, and skips the push when the work
 * has already been stopped.
 */
package com.amazon.dee.alexaonwearos.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.metrics.JNIMetricsCache;
import com.amazon.dee.alexaonwearos.metrics.JNIMetricsCacheWrapper;

public class PushMetricsWorker extends Worker {

    private static final String TAG = PushMetricsWorker.class.getSimpleName();

    public PushMetricsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Log.debug(TAG, "In doWork");
            if (!isStopped()) {
                JNIMetricsCache.setMetricsCache( JNIMetricsCacheWrapper.getInstance() );
                JNIMetricsCache.pushAllMetrics();
            }
            return Result.success();
        } catch (Exception e) {
            // Any exception ends the run as failed, so WorkManager does not retry it.
            return Result.failure();
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Log.debug(TAG, "Stopping pushMetrics worker");
    }
}
