/*
 * Describes a weather image by a content description and a list of Source entries. Lombok
 * generates setters for both fields and a getter for each.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage.weathertemplate;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class WeatherIcon {
    @Getter
    private String contentDescription;
    @Getter
    private List<Source> sources;

    public static class Source {

        private String url;
    }
}
