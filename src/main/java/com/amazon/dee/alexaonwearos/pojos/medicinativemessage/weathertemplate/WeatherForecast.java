/*
 * Holds one forecast entry with its day, date, and high and low temperatures as strings, plus a
 * WeatherIcon for the image.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage.weathertemplate;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class WeatherForecast {
    @Getter
    private String highTemperature;
    @Getter
    private String date;
    @Getter
    private String lowTemperature;
    @Getter
    private WeatherIcon image;
    @Getter
    private String day;
}
