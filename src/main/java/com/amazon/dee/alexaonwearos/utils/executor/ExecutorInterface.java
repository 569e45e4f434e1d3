package com.amazon.dee.alexaonwearos.utils.executor;

/**
 * An interface for handling async work submitted on an underlying thread pool.
 */
public interface ExecutorInterface {

    /**
     * Submit a work object for execution.
     */
    void submit(final Runnable callableWork);

}
