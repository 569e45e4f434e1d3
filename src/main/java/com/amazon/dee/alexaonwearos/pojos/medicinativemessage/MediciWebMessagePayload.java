/*
 * Gathers the fields of several message kinds in one class: caption lines, weather data with an
 * icon, temperatures and a forecast, list items, audio player state with player info, and a
 * do-not-disturb flag. It also holds common type, url, code, clientId and state values. Every
 * field has a plain setter and getter with no checks, and a field that is never set reads as null,
 * or 0 for the int flag. A payload may hold another of the same class, which toString prints
 * recursively.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage;

import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.listtemplate.ListItems;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.weathertemplate.Temperature;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.weathertemplate.Title;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.weathertemplate.WeatherForecast;
import com.amazon.dee.alexaonwearos.pojos.medicinativemessage.weathertemplate.WeatherIcon;

import java.util.Arrays;
import java.util.List;

public class MediciWebMessagePayload {
    private String audioItemId;
    private String audioPlayerState;
    /**
     * Setter and getter pass the same array reference, so changes to its elements are shared with
     * whoever set it.
     */
    private CaptionLines[] captionLines;
    private String clientId;
    private String code;
    /**
     * Player details for the audio content; the provider inside RenderPlayerInfoPayload is a
     * further instance of that class.
     */
    private RenderPlayerInfoPayload content;
    private String currentWeather;
    private WeatherIcon currentWeatherIcon;
    private String description;
    /**
     * Stored as an int rather than a boolean, so it is 0 when the setter is never called; nothing
     * here gives meaning to other values.
     */
    private int doNotDisturbSettingEnabled;
    private Temperature highTemperature;
    /**
     * Stored by reference with no copy, like weatherForecast, so a caller that edits the list
     * after setting it also changes this payload.
     */
    private List<ListItems> listItems;
    private Temperature lowTemperature;
    /**
     * A nested payload of this same class, so one message can wrap another; it is null unless
     * setPayload is called.
     */
    private MediciWebMessagePayload payload;
    private String state;
    /**
     * This Title is the weathertemplate one imported above, not the listtemplate Title class, even
     * though this payload also carries listItems.
     */
    private Title title;
    private String type;
    private String url;
    private List<WeatherForecast> weatherForecast;

    public void setAudioItemId(String audioItemId) {
        this.audioItemId = audioItemId;
    }

    public void setAudioPlayerState(String audioPlayerState) {
        this.audioPlayerState = audioPlayerState;
    }

    public void setCaptionLines(CaptionLines[] captionLines) {
        this.captionLines = captionLines;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(RenderPlayerInfoPayload content) {
        this.content = content;
    }

    public void setCurrentWeather(String currentWeather) {
        this.currentWeather = currentWeather;
    }

    public void setCurrentWeatherIcon(WeatherIcon currentWeatherIcon) {
        this.currentWeatherIcon = currentWeatherIcon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDoNotDisturbSettingEnabled(int doNotDisturbSettingEnabled) {
        this.doNotDisturbSettingEnabled = doNotDisturbSettingEnabled;
    }

    public void setHighTemperature(Temperature highTemperature) {
        this.highTemperature = highTemperature;
    }

    public void setListItems(List<ListItems> listItems) {
        this.listItems = listItems;
    }

    public void setLowTemperature(Temperature lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public void setPayload(MediciWebMessagePayload payload) {
        this.payload = payload;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWeatherForecast(List<WeatherForecast> weatherForecast) {
        this.weatherForecast = weatherForecast;
    }

    public String toString() {
        // Arrays.deepToString prints each caption line through its own toString, and prints "null"
        // for a missing array, whereas plain concatenation would show only the array's identity.
        // The nested payload and the other objects rely on their own toString methods.
        return "MediciWebMessagePayload(type=" + this.getType() + ", url=" + this.getUrl() + ", code=" + this.getCode() + ", clientId=" + this.getClientId() + ", state=" + this.getState() + ", captionLines=" + Arrays.deepToString(this.getCaptionLines()) + ", title=" + this.getTitle() + ", description=" + this.getDescription() + ", currentWeather=" + this.getCurrentWeather() + ", currentWeatherIcon=" + this.getCurrentWeatherIcon() + ", highTemperature=" + this.getHighTemperature() + ", lowTemperature=" + this.getLowTemperature() + ", weatherForecast=" + this.getWeatherForecast() + ", listItems=" + this.getListItems() + ", payload=" + this.getPayload() + ", audioPlayerState=" + this.getAudioPlayerState() + ", content=" + this.getContent() + ", audioItemId=" + this.getAudioItemId() + ", doNotDisturbSettingEnabled=" + this.getDoNotDisturbSettingEnabled() + ")";
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public String getCode() {
        return this.code;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getState() {
        return this.state;
    }

    public CaptionLines[] getCaptionLines() {
        return this.captionLines;
    }

    public Title getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getCurrentWeather() {
        return this.currentWeather;
    }

    public WeatherIcon getCurrentWeatherIcon() {
        return this.currentWeatherIcon;
    }

    public Temperature getHighTemperature() {
        return this.highTemperature;
    }

    public Temperature getLowTemperature() {
        return this.lowTemperature;
    }

    public List<WeatherForecast> getWeatherForecast() {
        return this.weatherForecast;
    }

    public List<ListItems> getListItems() {
        return this.listItems;
    }

    public MediciWebMessagePayload getPayload() {
        return this.payload;
    }

    public String getAudioPlayerState() {
        return this.audioPlayerState;
    }

    public RenderPlayerInfoPayload getContent() {
        return this.content;
    }

    public String getAudioItemId() {
        return this.audioItemId;
    }

    /**
     * Returns 0 both when the flag was never set and when it was set to 0.
     */
    public int getDoNotDisturbSettingEnabled() {
        return this.doNotDisturbSettingEnabled;
    }
}
