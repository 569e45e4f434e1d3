package com.amazon.alexa.enablement.common;

public final class R {
  private R() {
    // no instances
  }
}
