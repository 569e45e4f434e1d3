/*
 * Holds an init reply's type, support flag and APLMaxVersion string, each set separately and read
 * back unchanged; toString prints all three and shows null for any that is unset.
 */
package com.amazon.dee.alexaonwearos.pojos.medicinativemessage;

public class InitResponse {
    private String APLMaxVersion;
    private Boolean isSupported;
    private String type;

    public void setAPLMaxVersion(String APLMaxVersion) {
        this.APLMaxVersion = APLMaxVersion;
    }

    public void setIsSupported(Boolean isSupported) {
        this.isSupported = isSupported;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String toString() {
        return "InitResponse(type=" + this.getType() + ", isSupported=" + this.getIsSupported() + ", APLMaxVersion=" + this.getAPLMaxVersion() + ")";
    }

    public String getType() {
        return this.type;
    }

    /**
     * This is a boxed Boolean, so unboxing it to boolean throws NullPointerException when it was
     * never set.
     */
    public Boolean getIsSupported() {
        return this.isSupported;
    }

    public String getAPLMaxVersion() {
        return this.APLMaxVersion;
    }
}
