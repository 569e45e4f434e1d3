/*
 * Requests and releases audio focus through two subclass hooks and returns whatever boolean each
 * reports. The constructor registers a native peer through initHybrid and holds it in mHybridData.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

public abstract class AbstractAudioFocus {

    private final HybridData mHybridData;

    public AbstractAudioFocus() {
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    public boolean requestAudioFocus() { return requestAndroidAudioFocus(); }
    public boolean releaseAudioFocus() { return releaseAndroidAudioFocus(); }

   protected abstract boolean requestAndroidAudioFocus();
   protected abstract boolean releaseAndroidAudioFocus();
}
