/*
 * Gson target for the weather card's template: header, current conditions, the day's high and low,
 * and a daily forecast list. The nested static classes mirror the JSON nesting from an image to
 * its sources to each url.
 */
package com.amazon.dee.alexaonwearos.guihelper;

import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.weathertemplate.Temperature;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.weathertemplate.Title;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;

/**
 * The weather template as Gson reads it for the weather card.
 */
@Getter
public class WeatherDeserializer {
    private Title title;
    private String currentWeather;
    private String description;
    private Image currentWeatherIcon;
    private Temperature highTemperature;
    private Temperature lowTemperature;
    /**
     * The JSON key weatherForecast is mapped to this differently named field; if the key changes,
     * Gson leaves the list null without any error.
     */
    @SerializedName("weatherForecast")
    private List<DailyForecast> forecastList;

    /** One day of the forecast; its temperatures are plain strings. */
    @Getter
    public static class DailyForecast {
        private String day;
        private String highTemperature;
        private String lowTemperature;
        private Image image;
    }

    @Getter
    public static class Image {
        private List<Source> sources;
    }

    @Getter
    public static class Source {
        private String url;
    }
}
