package com.amazon.dee.alexaonwearos.utils.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An executor that enqueues the provided callable work to be executed on a single
 * background thread.
 */
public class LazyExecutor implements ExecutorInterface {

    /**
     * Static, so all instances share one thread and work runs one item at a time in submission
     * order.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    /**
     * This method will enqueue the provided work to be executed on single thread
     * executor's background thread.
     */
    @Override
    public void submit(@NonNull Runnable callableWork) {
        // The returned Future is dropped, so exceptions from the work never reach the caller.
        EXECUTOR_SERVICE.submit(callableWork);
    }
}
