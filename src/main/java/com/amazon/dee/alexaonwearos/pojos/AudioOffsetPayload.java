/*
 * Lombok generates setters, including setInterface, for the three string fields, but no getters.
 */
package com.amazon.dee.alexaonwearos.pojos;

import lombok.Setter;

@Setter
public class AudioOffsetPayload {
    private String id;
    private String Interface;
    private String offset;
}
