/*
 * Answers the native layer's questions about the device: locale, serial number, hardware and build
 * strings, time zone, storage paths and volume state. Volume and mute are read from the stream
 * level kept by DeviceCapabilitiesDAL and scaled to the 0 to 100 range the native side uses. The
 * storage paths are all built from configpath, so setConfigpath has to be called before any of
 * them is requested. Internet status callbacks become ComponentRouter events for other parts of
 * the app.
 */
package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.EncryptedStorage;
import com.amazon.dee.alexaonwearos.utils.LocaleIdentifier;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractDeviceInfo;

import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The deviceInfo interface for Alexa communication with the DAL.
 */

public class DeviceInfoDAL extends AbstractDeviceInfo {
    private static final String TAG = DeviceInfoDAL.class.getSimpleName();
    private static DeviceInfoDAL instance;

    private static String serialId = null;
    private static String deviceFirmwareVersion;
    private static String deviceLocale;
    /**
     * Root directory for the database, certificate and config paths. While it is unset, those
     * paths begin with the text null.
     */
    private String configpath;

    /**
     * Sets the ConfigPath of DeviceInfoDAL.
     *
     * @param configpath represents the configPath
     */
    public void setConfigpath(String configpath) {
        this.configpath = configpath;
    }

    /**
     * Gets the ConfigPath.
     *
     * @return configPath of DeviceInfoDAL
     */
    public String getConfigpath() {
        return configpath;
    }

    /**
     * Handles singleton instance of DeviceInfoDAL.
     *
     * @return instance of DeviceInfoDAL
     */
    public static DeviceInfoDAL getInstance() {
        if(instance != null) {
            return instance;
        }
        instance = new DeviceInfoDAL();
        return instance;
    }

    @Override
    protected String getDeviceLocale() {
        // Builds a language-country tag such as en-US and lets LocaleIdentifier map it to a
        // supported locale.
        String locale = Locale.getDefault().getLanguage() + '-' + Locale.getDefault().getCountry();
        deviceLocale = LocaleIdentifier.getInstance().getAVSSupportedLocale(locale);

        return deviceLocale;
    }

    @Override
    protected String getDeviceSerialNumberValue() {
        serialId = EncryptedStorage.getInstance().read("serial");

        // An empty stored value means no serial exists yet. A random UUID without dashes, 32 hex
        // characters, is generated and written back, so later calls return the same serial. A null
        // read is not equal to the empty string and is returned as it is.
        if (Objects.equals(serialId, "")) {
            serialId = UUID.randomUUID().toString().replace("-", "");
            EncryptedStorage.getInstance().write("serial", serialId);
        }

        return serialId;
    }

    @Override
    protected void getNotifiedSendInternetConnectionStatus(boolean isInternetConnected) {
        // Each status is turned into its own router event, so listeners for connect and disconnect
        // are reached separately.
        if (isInternetConnected) {
            ComponentRouter.getInstance().trigger("NativeServiceInternetConnected");
        } else {
            ComponentRouter.getInstance().trigger("NativeServiceInternetDisconnected");
        }
        Log.info(TAG, "Internet connection status: " + isInternetConnected);
    }

    /* Android's volume will be ranged from 0 - 15
     mDAL will get callback with volume range from 0 - 100
     So, the below logic will convert 0 - 15 to 0 - 100
     */
    @Override
    protected int getDeviceCurrentVolume() {
        // Scales the 0 to 15 level up using integer division. For example, level 7 gives 700 / 15
        // = 46, and the full level 15 gives 100.
        return (int) Math.floor((100 * DeviceCapabilitiesDAL.getDeviceCurrentVolume()) / Constants.ANDROID_MAXIMUM_VOLUME);
    }

    @Override
    protected boolean getDeviceCurrentMuteStatus() {
        // Mute is not stored separately; a stream level of 0 counts as muted.
        return (DeviceCapabilitiesDAL.getDeviceCurrentVolume() == 0);
    }

    @Override
    protected String getDeviceBrandValue() {
        return android.os.Build.BRAND;
    }

    @Override
    protected String getDeviceManufactureValue() {
        return android.os.Build.MANUFACTURER;
    }

    @Override
    protected String getDeviceFirmwareValue() {
        String deviceBuild = android.os.Build.FINGERPRINT;
        // The fingerprint is split on slashes and the fourth field is returned, which in the
        // standard fingerprint layout is the build ID.
        String[] builds = deviceBuild.split("/");
        deviceFirmwareVersion = builds[3];

        return deviceFirmwareVersion;
    }

    @Override
    protected String getDeviceDBPath() {
        return configpath + "/databases";
    }

    @Override
    public String getDeviceCAPath() {
        return configpath + "/certs/cacert.pem";
    }

    @Override
    protected String getDeviceTimeZone() {
        return TimeZone.getDefault().getID();
    }

    @Override
    protected String getDeviceConfigPath() {
        return configpath + "/config/";
    }

    @Override
    public String getDeviceModelValue() {
        return android.os.Build.MODEL;
    }

    @Override
    protected String getDeviceSoftwareValue() {
        // A fixed string, the same whatever build is installed.
        return "2.0.1952.0";
    }
}
