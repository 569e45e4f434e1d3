/*
 * Request payload with one string argument, which may be null, such as the version text sent with
 * the update check.
 */
package com.amazon.alexa.enablement.common.message.payload;

import com.amazon.alexa.enablement.common.message.Payload;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Payload of a RequestMessage: the request's argument as a string.
 */
@Getter
@SuperBuilder(setterPrefix = "with")
@EqualsAndHashCode(callSuper = true)
@ToString
public class Request extends Payload {

    public final String data;
}
