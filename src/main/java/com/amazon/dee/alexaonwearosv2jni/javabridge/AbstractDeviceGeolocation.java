/*
 * Pairs device location queries with native notifications. getGeolocation and
 * updateAVSLocationEnablementChanged return what subclass hooks return. Changes to location,
 * enablement and service access are passed as strings into private native methods.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

public abstract class AbstractDeviceGeolocation {

    private final HybridData mHybridData;

    public AbstractDeviceGeolocation(){
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    /**
     * The location comes back as a single String in whatever format the subclass produces, and a
     * null result is passed through as is.
     */
    protected abstract String getDeviceGeolocation();
    public String getGeolocation(){
        return getDeviceGeolocation();
    }

    protected abstract boolean updateAVSLocationEnablementChangedOnDevice(final String enablement);
    public boolean updateAVSLocationEnablementChanged(final String enablement){
        return updateAVSLocationEnablementChangedOnDevice(enablement);
    }

    /**
     * The native methods are private, so code outside this class reaches them only through the
     * public ...OnDevice and notify... wrappers. Each wrapper forwards its string unchanged.
     */
    private native void notifyLocationChanged(final String location);
    public void notifyLocationChangedOnDevice(final String location){
        notifyLocationChanged(location);
    }

    private native void notifyEnablementChanged(final String enablement);
    public void notifyGeolocationEnablementChanged(final String enablement){
        notifyEnablementChanged(enablement);
    }

    private native void notifyOnGeolocationServiceAccessChange(final String error);
    public void notifyOnGeolocationServiceAccessChangeOnDevice(final String error){
        notifyOnGeolocationServiceAccessChange(error);
    }
}
