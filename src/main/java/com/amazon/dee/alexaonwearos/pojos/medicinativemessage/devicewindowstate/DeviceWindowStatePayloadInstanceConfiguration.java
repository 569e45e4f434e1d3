/*
 * Holds a window configuration's interactionMode and sizeConfigurationId as plain strings; nothing
 * here checks their values, so any text, or null, is accepted and returned as given.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage.devicewindowstate;

public class DeviceWindowStatePayloadInstanceConfiguration {
    private String interactionMode;
    private String sizeConfigurationId;

    public void setInteractionMode(String interactionMode) {
        this.interactionMode = interactionMode;
    }

    public void setSizeConfigurationId(String sizeConfigurationId) {
        this.sizeConfigurationId = sizeConfigurationId;
    }

    public String getInteractionMode() {
        return this.interactionMode;
    }

    public String getSizeConfigurationId() {
        return this.sizeConfigurationId;
    }
}
