/*
 * Forwards three kinds of volume request to subclass hooks and returns each hook's boolean: an
 * absolute level, a relative change and a mute flag.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

public abstract class AbstractDeviceCapabilities {

    private static final String TAG = AbstractDeviceCapabilities.class.getSimpleName();

    private final HybridData mHybridData;

    public AbstractDeviceCapabilities() {
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    /**
     * The int level is passed on with no range check or clamping, so any bound such as 0 to some
     * maximum has to be enforced by the subclass.
     */
    public boolean notifySetVolumeChange(int volume) {
        return getNotifiedVolumeChange(volume);
    }

    protected abstract boolean getNotifiedVolumeChange(int volume);

    /**
     * delta is a signed int passed through unchanged. Turning it into a new absolute level is left
     * to the subclass.
     */
    public boolean notifyAdjustVolumeChange(int delta) {
        return getNotifiedAdjustVolumeChange(delta);
    }

    protected abstract boolean getNotifiedAdjustVolumeChange(int delta);

    public boolean notifySetMuteChange(boolean muteStatus) {
        return getNotifiedMuteChange(muteStatus);
    }

    protected abstract boolean getNotifiedMuteChange(boolean muteStatus);
}
