/*
 * Gson-mapped caption line; only text has a getter and a setter.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One line of the captions of the assistant's speech.
 */
@Setter
@ToString
public class CaptionLines {
    @Getter
    private String text;
}
