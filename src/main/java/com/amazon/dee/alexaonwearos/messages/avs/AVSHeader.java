/*
 * Immutable header for directives and events, with value equality and a with-prefixed builder.
 */
package com.amazon.dee.alexaonwearos.messages.avs;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
@Builder(setterPrefix = "with")
public class AVSHeader {
    @NonNull
    private final String namespace;
    @NonNull
    private final String name;
    @NonNull
    private final String messageId;
    /**
     * The only optional field: it has no null check, unlike the others, which throw
     * NullPointerException when null.
     */
    private final String correlationToken;
    @NonNull
    private final String payloadVersion;
}
