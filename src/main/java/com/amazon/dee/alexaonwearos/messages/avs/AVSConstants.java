/*
 * Holds JSON key strings for directives, headers and payloads; Lombok's @UtilityClass makes each
 * field static.
 */
package com.amazon.dee.alexaonwearos.messages.avs;

import lombok.experimental.UtilityClass;

@UtilityClass
public class AVSConstants {
    public final String DIRECTIVE_KEY = "directive";
    public final String HEADER_KEY = "header";
    public final String NAMESPACE_KEY = "namespace";
    public final String NAME_KEY = "name";
    public final String PAYLOAD_KEY = "payload";
}
