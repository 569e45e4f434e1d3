/*
 * Plain holder with hand-written accessors for a message type and its DeviceWindowStatePayload;
 * both stay null until set, and the setters overwrite without any check.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage.devicewindowstate;

/**
 * The deviceWindowState message that tells the service which windows this device has.
 */
public class DeviceWindowState {
    private String type;
    private DeviceWindowStatePayload payload;

    public void setType(String type) {
        this.type = type;
    }

    public void setPayload(DeviceWindowStatePayload payload) {
        this.payload = payload;
    }

    public String getType() {
        return this.type;
    }

    public DeviceWindowStatePayload getPayload() {
        return this.payload;
    }
}
