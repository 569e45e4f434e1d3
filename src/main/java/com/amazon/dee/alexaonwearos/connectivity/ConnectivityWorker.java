/*
 * Runs as a WorkManager task that starts the XAppRunner singleton with the application context
 * when its state string is "NONE", and otherwise leaves it alone. The work is reported as
 * successful once start returns, and any Throwable becomes a failed result instead of escaping the
 * worker.
 */
package com.amazon.dee.alexaonwearos.connectivity;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazon.dee.alexaonwearos.logging.Log;

public class ConnectivityWorker extends Worker {
    /**
     * Obtained once, when the worker is constructed.
     */
    private final XAppRunner xAppRunner = XAppRunner.getInstance();

    private static final String TAG = ConnectivityWorker.class.getSimpleName();

    public ConnectivityWorker(
            Context context,
            WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        try {
            Log.debug(TAG, "Runner State: " + xAppRunner.getState());
            // Only the exact state "NONE" starts the runner; every other state is treated as
            // already running.
            if (xAppRunner.getState().equals("NONE")) {
                Log.debug(TAG, "Starting the connectivity worker");
                xAppRunner.start(true, getApplicationContext());
            } else {
                Log.debug(TAG, "Not starting xApp runner as it is already running");
            }

            Log.debug(TAG, "Connectivity worker is done");
            // Returned as soon as start returns, without waiting for any connection.
            return Result.success();
        } catch(Throwable error) {
            Log.error(TAG, "Connectivity worker failed");
            error.printStackTrace();
            return Result.failure();
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Log.debug(TAG, "Stopping connectivity worker");
    }
}
