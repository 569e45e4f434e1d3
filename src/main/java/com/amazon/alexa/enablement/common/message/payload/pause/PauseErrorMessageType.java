/*
 * Lists the three reasons a pause error can report.
 */
package com.amazon.alexa.enablement.common.message.payload.pause;

public enum PauseErrorMessageType {
  FAILED,
  DOES_NOT_EXIST,
  ALREADY_EXIST;

  private PauseErrorMessageType() {}
}
