/*
 * Adapts the static Log class to the Logger interface, so it can be handed to code that needs a
 * Logger instance. Each method forwards to the matching Log method, and like Log it writes nothing
 * until Log.setLogger has supplied a logger.
 */
package com.amazon.dee.alexaonwearos.logging;

import com.amazon.alexa.enablement.common.api.Logger;

/**
 * WrappedJNILogger is a Logger that forwards to the Log class.
 */
public class WrappedJNILogger implements Logger {

    @Override
    public void i(String tag, String message) {
         Log.info(tag, message);
    }

    @Override
    public void d(String tag, String message) {
        Log.debug(tag, message);
    }

    @Override
    public void w(String tag, String message) {
        Log.warn(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Log.error(tag, message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        // The combined text is built here and passed to the two-argument Log.error, so the message
        // and the throwable's message are joined with no separator. A null throwable throws before
        // Log is reached.
        Log.error(tag, message + throwable.getMessage());
    }

    @Override
    public void debug(String tag, String message) {
        Log.debug(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        Log.error(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        Log.error(tag, message + throwable.getMessage());
    }

    @Override
    public void info(String tag, String message) {
        Log.info(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.warn(tag, message);
    }
}
