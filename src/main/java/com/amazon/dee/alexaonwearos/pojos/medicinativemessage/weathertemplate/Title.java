/*
 * Holds the main title and subtitle of a weather card as settable strings, each with a getter.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage.weathertemplate;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class Title {
    @Getter
    private String subTitle;
    @Getter
    private String mainTitle;
}
