/*
 * Pairs a default window id with the window instances, which are kept as a raw Gson JsonArray
 * rather than typed objects, so whoever uses them must read or convert each element.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage.devicewindowstate;

import com.google.gson.JsonArray;

public class DeviceWindowStatePayload {
    private String defaultWindowId;
    private JsonArray instances;

    public void setDefaultWindowId(String defaultWindowId) {
        this.defaultWindowId = defaultWindowId;
    }

    public void setInstances(JsonArray instances) {
        this.instances = instances;
    }

    public String getDefaultWindowId() {
        return this.defaultWindowId;
    }

    public JsonArray getInstances() {
        return this.instances;
    }
}
