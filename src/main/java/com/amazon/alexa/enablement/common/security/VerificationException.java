/*
 * Checked exception that carries only a message and no cause.
 */
package com.amazon.alexa.enablement.common.security;

public class VerificationException extends Exception {
  public VerificationException(String message) {
    super(message);
  }
}
