package com.amazon.dee.alexaonwearos.logging;

import com.amazon.alexa.enablement.common.api.Logger;

/**
 * Log is a wrapper around Logger class.
 *
 * Nothing is logged until a logger has been set.
 */
public final class Log {
    /**
     * Stays null until setLogger is called; while null, every method below returns without
     * logging.
     */
    private static Logger logger = null;

    /* Enforce static class. */
    private Log() { }

    /**
     * Set the logger instance.
     *
     * @param theLogger Logger instance.
     */
    public static void setLogger(Logger theLogger) {
        // Passing null turns logging off again. Do not pass a WrappedJNILogger, since it forwards
        // back into this class and would recurse without end.
        logger = theLogger;
    }

    /**
     * Log a debug message.
     *
     * @param tag Tag name.
     * @param message Message to log.
     */
    public static void d(String tag, String message) {
        if (logger != null) {
            logger.debug(tag, message);
        }
    }

    /**
     * Log an info message.
     *
     * @param tag Tag name.
     * @param message Message to log.
     */
    public static void i(String tag, String message) {
        if (logger != null) {
            logger.info(tag, message);
        }
    }

    /**
     * Log a warn message.
     *
     * @param tag Tag name.
     * @param message Message to log.
     */
    public static void w(String tag, String message) {
        if (logger != null) {
            logger.warn(tag, message);
        }
    }

    /**
     * Log an error message.
     *
     * @param tag Tag name.
     * @param message Message to log.
     */
    public static void e(String tag, String message) {
        if (logger != null) {
            logger.error(tag, message);
        }
    }

    /**
     * Log an error message with Throwable.
     *
     * @param tag Tag name.
     * @param message Message to log.
     * @param throwable Throwable instance.
     */
    public static void e(String tag, String message, Throwable throwable) {
        if (logger != null) {
            // The throwable's message is appended with no separator, so "Save failed" and "disk
            // full" log as "Save faileddisk full"; a null message appends "null". Once a logger is
            // set, throwable must not be null.
            logger.error(tag, message + throwable.getMessage());
        }
    }

    /**
     * Log a debug message.
     *
     * @param tag Tag name.
     * @param message Message to log.
     */
    public static void debug(String tag, String message) {
        if (logger != null) {
            logger.debug(tag, message);
        }
    }

    /**
     * Log an error message.
     *
     * @param tag Tag name.
     * @param message Message to log.
     */
    public static void error(String tag, String message) {
        if (logger != null) {
            logger.error(tag, message);
        }
    }

    /**
     * Log an error message with Throwable.
     *
     * @param tag Tag name.
     * @param message Message to log.
     * @param throwable Throwable instance.
     */
    public static void error(String tag, String message, Throwable throwable) {
        if (logger != null) {
            // Same joining rule as the three-argument e above.
            logger.error(tag, message + throwable.getMessage());
        }
    }

    /**
     * Log an info message.
     *
     * @param tag Tag name.
     * @param message Message to log.
     */
    public static void info(String tag, String message) {
        if (logger != null) {
            logger.info(tag, message);
        }
    }

    /**
     * Log a warn message.
     * @param tag Tag name.
     * @param message Message to log.
     */
    public static void warn(String tag, String message) {
        if (logger != null) {
            logger.warn(tag, message);
        }
    }
}
