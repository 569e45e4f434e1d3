/*
 * Implements the shared Logger interface by passing every call to one static JNILogger, built once
 * in the static initializer right after NativeLoaderWrapper.init() runs. Callers obtain the object
 * through getInstance(), which creates it lazily on first use. Both naming styles reach the same
 * JNILogger methods: d and debug go to debug, i and info to info, w and warn to warn, and e and
 * error to error.
 */
package com.amazon.dee.alexaonwearos.logging;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.dee.alexaonwearos.NativeLoaderWrapper;
import com.amazon.dee.alexaonwearosv2jni.JNILogger;

/**
 * JNILog is a wrapper around JNILogger.
 */
public final class JNILog implements Logger {
    /**
     * Shared by every instance and assigned once during class initialization, so no method here
     * can run before the static block has finished.
     */
    private static final JNILogger LOGGER;
    private static JNILog instance;

    static {
        // Runs before the JNILogger is constructed, so whatever NativeLoaderWrapper sets up is
        // already in place when JNILogger is created.
        NativeLoaderWrapper.init();
        LOGGER = new JNILogger();
    }

    /**
     * Get the singleton instance.
     *
     * @return The singleton instance of JNILog.
     */
    public static JNILog getInstance() {
        if (instance == null) {
            instance = new JNILog();
        }

        return instance;
    }

    @Override
    public void d(String tag, String message) {
        if (LOGGER != null) {
            LOGGER.debug(tag, message);
        }
    }

    @Override
    public void i(String tag, String message) {
        if (LOGGER != null) {
            LOGGER.info(tag, message);
        }
    }

    @Override
    public void w(String tag, String message) {
        if (LOGGER != null) {
            LOGGER.warn(tag, message);
        }
    }

    @Override
    public void e(String tag, String message) {
        if (LOGGER != null) {
            LOGGER.error(tag, message);
        }
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        if (LOGGER != null) {
            // The throwable's message is appended directly to the message with no separator. A
            // null throwable makes getMessage() throw NullPointerException, and a throwable
            // without a message adds the text null.
            LOGGER.error(tag, message + throwable.getMessage());
        }
    }

    @Override
    public void debug(String tag, String message) {
        if (LOGGER != null) {
            LOGGER.debug(tag, message);
        }
    }

    @Override
    public void error(String tag, String message) {
        if (LOGGER != null) {
            LOGGER.error(tag, message);
        }
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        if (LOGGER != null) {
            LOGGER.error(tag, message + throwable.getMessage());
        }
    }

    @Override
    public void info(String tag, String message) {
        if (LOGGER != null) {
            LOGGER.info(tag, message);
        }
    }

    @Override
    public void warn(String tag, String message) {
        if (LOGGER != null) {
            LOGGER.warn(tag, message);
        }
    }
}
