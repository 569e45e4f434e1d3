/*
 * Lombok-generated value class like the plain application type, with an added fingerprint field.
 * Equality covers all four fields, so two entries that differ only in fingerprint are unequal.
 */
package com.amazon.alexa.enablement.common.api.application;

import com.amazon.alexa.enablement.common.api.Version;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder(setterPrefix = "with") @AllArgsConstructor @EqualsAndHashCode @Getter @ToString
public class VerifiableApplication implements IVerifiableApplication {

    public final String name;
    public final String packageName;
    public final Version version;
    public final String fingerprint;
}
