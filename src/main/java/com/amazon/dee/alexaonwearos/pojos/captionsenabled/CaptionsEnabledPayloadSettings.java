/*
 * Holds one captionsEnabled value as a raw String with no parsing or checks, so callers must
 * interpret the text themselves; an unset value reads as null.
 */
package com.amazon.dee.alexaonwearos.pojos.captionsenabled;

public class CaptionsEnabledPayloadSettings {
    private String captionsEnabled;

    public void setCaptionsEnabled(String captionsEnabled) {
        this.captionsEnabled = captionsEnabled;
    }

    public String toString() {
        return "CaptionsEnabledPayloadSettings(captionsEnabled=" + this.getCaptionsEnabled() + ")";
    }

    public String getCaptionsEnabled() {
        return this.captionsEnabled;
    }
}
