/*
 * Immutable value class for the application view. Lombok generates a builder with with-prefixed
 * setters, an all-fields constructor, interface getters, equals, hashCode and toString.
 */
package com.amazon.alexa.enablement.common.api.application;

import com.amazon.alexa.enablement.common.api.Version;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Builder(setterPrefix = "with") @AllArgsConstructor @EqualsAndHashCode @Getter @ToString
public class RemoteApplication implements IRemoteApplication {

    public final String name;
    public final String packageName;
    public final Version version;

}
