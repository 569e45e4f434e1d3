/*
 * Reads contacts from the device through a subclass hook that returns them as one String.
 * notifyContactsUpdatedOnDevice reports an update to native code and returns that native method's
 * boolean.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

public abstract class AbstractContact {

    private final HybridData mHybridData;

    public AbstractContact() {
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    public String getContactData(){
        return getContactDataFromDevice();
    }


    protected abstract String getContactDataFromDevice();

    protected native boolean notifyContactsUpdated();

    public boolean notifyContactsUpdatedOnDevice(){ return notifyContactsUpdated(); }
}
