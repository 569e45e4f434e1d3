/*
 * Lazily builds one default-configured Gson and hands the same instance to every caller.
 */
package com.amazon.dee.alexaonwearos.utils;

import com.google.gson.Gson;

/**
 * One plain Gson for the whole app, created on first use. Gson is thread-safe once built.
 */
public final class GsonSingleton {

    private static volatile Gson instance;

    private GsonSingleton() {
    }

    public static Gson getInstance() {
        if (instance == null) {
            synchronized (GsonSingleton.class) {
                // Checked again under the lock so two racing first callers create only one;
                // volatile makes the built object visible to other threads.
                if (instance == null) {
                    instance = new Gson();
                }
            }
        }
        return instance;
    }
}
