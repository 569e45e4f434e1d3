/*
 * The temperature stays display text with its sign, so nothing here parses a number.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage.weathertemplate;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A temperature as the weather template writes it, e.g. "75°".
 */
@Setter
@ToString
public class Temperature {
    @Getter
    private String value;
}
