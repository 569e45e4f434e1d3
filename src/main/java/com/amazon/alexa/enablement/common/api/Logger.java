package com.amazon.alexa.enablement.common.api;

import android.annotation.SuppressLint;

/**
 * An SDK-specific logging facility.
 */
public interface Logger {
  /**
   * Logs a message at the DEBUG level.
   *
   * @param tag The message tag.
   * @param message The message to log.
   */
  @SuppressLint("LogConditional")
  public void d(String tag, String message);

  /**
   * Logs a message at the DEBUG level.
   *
   * @param tag The message tag.
   * @param message The message to log.
   */
  public void debug(String tag, String message);

  /**
   * Logs a message at the ERROR level.
   *
   * @param tag The message tag.
   * @param message The message to log.
   */
  public void e(String tag, String message);

  /**
   * Logs a message at the ERROR level.
   *
   * @param tag The message tag.
   * @param message The message to log.
   * @param error The related error.
   */
  public void e(String tag, String message, Throwable error);

  /**
   * Logs a message at the ERROR level.
   *
   * @param tag The message tag.
   * @param message The message to log.
   */
  public void error(String tag, String message);

  /**
   * Logs a message at the ERROR level.
   *
   * @param tag The message tag.
   * @param message The message to log.
   * @param error The related error.
   */
  public void error(String tag, String message, Throwable error);

  /**
   * Logs a message at the INFO level.
   *
   * @param tag The message tag.
   * @param message The message to log.
   */
  public void i(String tag, String message);

  /**
   * Logs a message at the INFO level.
   *
   * @param tag The message tag.
   * @param message The message to log.
   */
  public void info(String tag, String message);

  /**
   * Logs a message at the WARN level.
   *
   * @param tag The message tag.
   * @param message The message to log.
   */
  public void w(String tag, String message);

  /**
   * Logs a message at the WARN level.
   *
   * @param tag The message tag.
   * @param message The message to log.
   */
  public void warn(String tag, String message);
}
