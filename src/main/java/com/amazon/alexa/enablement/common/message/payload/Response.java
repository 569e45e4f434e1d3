/*
 * Response payload typed Object, so callers cast it; a feature list read back from a Message
 * arrives as maps, not feature objects.
 */
package com.amazon.alexa.enablement.common.message.payload;

import com.amazon.alexa.enablement.common.message.Payload;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Payload of a ResponseMessage: a Boolean or a list of feature statuses.
 */
@Getter
@SuperBuilder(setterPrefix = "with")
@EqualsAndHashCode(callSuper = true)
@ToString
public class Response extends Payload {

    public final Object result;
}
