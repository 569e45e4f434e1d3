package com.amazon.alexa.enablement.common.message;

/**
 * Matches Enum.name(), so any enum implements it with no extra code.
 */
public interface ApiType {
    String name();

    /** The name on the wire, which may differ from name(). */
    String getValue();
}
