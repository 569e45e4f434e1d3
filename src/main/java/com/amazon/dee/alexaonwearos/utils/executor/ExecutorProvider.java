package com.amazon.dee.alexaonwearos.utils.executor;

/**
 * Provides the executor used to submit Runnable objects for execution.
 */
public final class ExecutorProvider {

    private static ExecutorProvider instance;
    private ExecutorInterface executor;

    private ExecutorProvider(ExecutorInterface executor) {
        this.executor = executor;
    }

    /**
     * Synchronized so that concurrent first calls create only one provider.
     */
    public static synchronized ExecutorProvider getInstance() {
        if (instance == null) {
            // Default to using lazy executor
            instance = new ExecutorProvider(new LazyExecutor());
        }
        return instance;
    }

    public ExecutorInterface getExecutor() {
        return executor;
    }

    /**
     * Affects later getExecutor calls only; callers already holding the previous executor keep
     * using it.
     */
    public void setExecutor(ExecutorInterface executor) {
        this.executor = executor;
    }
}
