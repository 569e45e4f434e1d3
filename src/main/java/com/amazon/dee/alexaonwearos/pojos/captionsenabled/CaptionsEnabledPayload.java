/*
 * Wraps one CaptionsEnabledPayloadSettings object in a field spelled Settings with a capital S;
 * toString embeds the settings' own toString, or null when it was never set.
 */
package com.amazon.dee.alexaonwearos.pojos.captionsenabled;

public class CaptionsEnabledPayload {
    private CaptionsEnabledPayloadSettings Settings;

    public void setSettings(CaptionsEnabledPayloadSettings Settings) {
        this.Settings = Settings;
    }

    public String toString() {
        return "CaptionsEnabledPayload(Settings=" + this.getSettings() + ")";
    }

    public CaptionsEnabledPayloadSettings getSettings() {
        return this.Settings;
    }
}
