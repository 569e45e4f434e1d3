/*
 * Passes a long audio output offset from sendAudioOutputOffset to the subclass hook
 * sendAudioPlaybackOffset unchanged. No unit, sign or range is checked here.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

public abstract class AbstractHelper {

    private final HybridData mHybridData;

    public AbstractHelper() {
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    protected abstract void sendAudioPlaybackOffset( long audioPlaybackOffset);
    public void sendAudioOutputOffset( long audioOutputOffset){ sendAudioPlaybackOffset(audioOutputOffset); }

}
