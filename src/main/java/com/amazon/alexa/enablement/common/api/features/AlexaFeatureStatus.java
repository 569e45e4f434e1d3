/*
 * Value record for one Alexa feature: its name, namespace, supported version range and
 * compatibility and availability flags, with final fields set once through the Lombok-generated
 * all-args constructor or the with-prefixed builder.
 */
package com.amazon.alexa.enablement.common.api.features;

import com.amazon.alexa.enablement.common.api.Version;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Represents the status of an Alexa feature.
 */
@Builder(setterPrefix = "with")
@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@SuppressWarnings("WeakerAccess")
public class AlexaFeatureStatus {

    public final String name;

    public final String namespace;

    public final Version minimumVersion;

    public final Version maximumVersion;

    public final boolean isCompatible;

    public final boolean isAvailable;
}
