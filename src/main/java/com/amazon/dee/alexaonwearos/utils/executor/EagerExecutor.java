package com.amazon.dee.alexaonwearos.utils.executor;

import androidx.annotation.NonNull;

/**
 * An executor that immediately executes the provided callable work on the calling thread.
 */
public class EagerExecutor implements ExecutorInterface {

    /**
     * This method will execute the provided callable work.
     */
    @Override
    public void submit(@NonNull Runnable callableWork) {
        // Runs synchronously on the caller's thread; exceptions propagate to the submitter.
        callableWork.run();
    }
}
