package com.amazon.alexa.enablement.common.message;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Base of every message payload. It holds no field: each payload declares its own name, the key
 * on which PayloadSerializer picks the class to read it as.
 */
@SuperBuilder(setterPrefix = "with")
@EqualsAndHashCode
@ToString
public abstract class Payload {
}
