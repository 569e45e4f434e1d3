/*
 * Relays string messages keyed by an app id in both directions. receiveMessage hands appId and
 * data to a native method and drops that method's boolean result. sendAppMessage passes its
 * arguments to the subclass hook and returns the hook's result.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

public abstract class AbstractAppMessaging {

    private final HybridData mHybridData;

    public AbstractAppMessaging() { mHybridData = initHybrid(this.getClass()); }

    private native HybridData initHybrid(Class cls);

    public void receiveMessage(final String appId, final String data){
        receiveAppMessage(appId, data);
    }

    protected native boolean receiveAppMessage(final String appId, final String data);

    public boolean sendAppMessage(final String appId, final String data) {
        return onSendAppMessage(appId, data);
    }

    protected abstract boolean onSendAppMessage(final String appId, final String data);
}
