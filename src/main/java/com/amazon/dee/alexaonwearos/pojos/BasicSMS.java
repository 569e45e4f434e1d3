/*
 * Mutable draft filled in by setters; a getter returns an empty string, not null, until its setter
 * runs.
 */
package com.amazon.dee.alexaonwearos.pojos;

import lombok.Getter;
import lombok.Setter;

/**
 * An SMS being drafted by voice. recipientIdentificationId is the recipient's phone number. Fields
 * start empty, not null.
 */
@Getter
@Setter
public class BasicSMS {
    private String recipientName = "";
    private String recipientIdentificationId = "";
    private String messageBody = "";
}
