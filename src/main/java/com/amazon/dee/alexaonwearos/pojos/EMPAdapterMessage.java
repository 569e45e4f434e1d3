/*
 * A plain holder of five string fields, with Lombok getters and setters and no validation or
 * defaults.
 */
package com.amazon.dee.alexaonwearos.pojos;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class EMPAdapterMessage {
    private String method;
    private String voice;
    private String nluri;
    private String offset;
    private String playbackSessionId;
}
