package com.amazon.alexa.enablement.common.message;

/**
 * Matches Enum.name(), so any enum implements it with no extra code.
 */
public interface ApiType {
    String name();
}
