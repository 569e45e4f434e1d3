/*
 * Describes one window instance by id, templateId and token, plus a configuration object that
 * holds its interaction mode and size. Each field is set separately and read back unchanged.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage.devicewindowstate;

public class DeviceWindowStatePayloadInstance {
    private DeviceWindowStatePayloadInstanceConfiguration configuration;
    private String id;
    private String templateId;
    private String token;

    /**
     * The configuration is stored by reference, so changes made to that object after setting it
     * show here.
     */
    public void setConfiguration(DeviceWindowStatePayloadInstanceConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getId() {
        return this.id;
    }

    public String getTemplateId() {
        return this.templateId;
    }

    public String getToken() {
        return this.token;
    }

    public DeviceWindowStatePayloadInstanceConfiguration getConfiguration() {
        return this.configuration;
    }
}
