/*
 * Exposes device facts and device changes to native code. Each public getter returns the value of
 * a matching abstract getDevice... hook. These cover audio state, locale and time zone, device
 * identity and version strings, and file-system paths. Change notifications for network type,
 * volume, mute state, locale and time zone travel the other way, from public wrappers into private
 * native methods. The class keeps no state except the HybridData peer created in the constructor.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

public abstract class AbstractDeviceInfo {

    private final HybridData mHybridData;

    public AbstractDeviceInfo() {
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    /**
     * networkType is forwarded exactly as given, and nothing in this class checks or normalizes
     * its value.
     */
    public void notifyNetworkConnectionChange(final String networkType){
        notifyNetworkConnectionChanged(networkType);
    }

    /**
     * Pushing a change to native code is separate from reading the value: getCurrentVolume asks
     * the subclass instead. Neither direction checks the range of the int.
     */
    public void notifyDeviceVolumeChange( int volume ) { notifyVolumeChanged(volume); }

    public void notifyDeviceMuteChange( boolean muteStatus ) {
        notifyMuteChanged(muteStatus);
    }

    protected abstract int getDeviceCurrentVolume();
    public int getCurrentVolume() { return getDeviceCurrentVolume(); }

    protected abstract boolean getDeviceCurrentMuteStatus();
    public boolean getCurrentMuteStatus() { return getDeviceCurrentMuteStatus(); }

    protected abstract String getDeviceLocale();
    public String getWearOSLocale() {
        return getDeviceLocale();
    }

    protected abstract String getDeviceSerialNumberValue();
    public String getSerialNumberValue() { return getDeviceSerialNumberValue(); }

    protected abstract String getDeviceBrandValue();
    public String getBrandValue() {
        return getDeviceBrandValue();
    }

    protected abstract String getDeviceModelValue();
    public String getModelValue() {
        return getDeviceModelValue();
    }

    protected abstract String getDeviceManufactureValue();
    public String getManufactureValue() {
        return getDeviceManufactureValue();
    }

    protected abstract String getDeviceFirmwareValue();
    public String getFirmwareVersion() {
        return getDeviceFirmwareValue();
    }

    protected abstract String getDeviceSoftwareValue();
    public String getSoftwareVersion() { return getDeviceSoftwareValue(); }

    /**
     * Unlike the other notify methods in this class, this one ends in a subclass hook and not in
     * native code.
     */
    protected abstract void getNotifiedSendInternetConnectionStatus( final boolean connected );
    public void notifySendInternetConnection( boolean connected ) { getNotifiedSendInternetConnectionStatus( connected ); }

    private native void notifyNetworkConnectionChanged(final String networkType);

    private native void notifyVolumeChanged( int newVolume );

    private native void notifyMuteChanged( boolean newMuteStatus );

    private native void  notifyLocaleChange(final String newLocale);
    public void notifyDeviceLocaleChange(final String newLocale){
        notifyLocaleChange(newLocale);
    }

    public void notifyDeviceTimezoneChange(final String newTimezone){
        notifyTimezoneChange(newTimezone);
    }

    private native void notifyTimezoneChange(final String newTimezone);
    /**
     * The three path getters return the subclass's strings without checking that they are non-null
     * or that the paths exist.
     */
    protected abstract String getDeviceDBPath();
    public String getDBPath() {
        return getDeviceDBPath();
    }

    protected abstract String getDeviceCAPath();
    public String getCAPath() {
        return getDeviceCAPath();
    }

    protected abstract String getDeviceConfigPath();
    public String getConfigPath() {
        return getDeviceConfigPath();
    }

    protected abstract String getDeviceTimeZone();
    public String getTimeZone() {
        return getDeviceTimeZone();
    }
}
