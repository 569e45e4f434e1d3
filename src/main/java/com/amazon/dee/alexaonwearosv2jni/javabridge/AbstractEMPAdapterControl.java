/*
 * Media-playback command adapter. Each public command forwards its item string to the matching
 * abstract ...OnDevice hook and returns that hook's boolean. getPlaybackState and
 * getValidationData return the hook's String and Set in the same way. Apart from mHybridData,
 * which initHybrid fills in the constructor, the class keeps no state, so it imposes no order on
 * commands. Any rule such as pausing only after launching has to live in the subclass.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

import java.util.Set;

public abstract class AbstractEMPAdapterControl {

    private static final String TAG = AbstractEMPAdapterControl.class.getSimpleName();

    private final HybridData mHybridData;

    public AbstractEMPAdapterControl() {
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    /**
     * The Set is neither copied nor checked here, so null or whatever collection the subclass
     * hands back reaches the caller as is.
     */
    public Set<String> getValidationData() {
        return getValidationDataFromDevice();
    }

    public boolean launchAndPlay(String item) {

        return launchAndPlayOnDevice(item);
    }

    public boolean nextTrack(String item) {

        return nextTrackOnDevice(item);
    }

    public boolean previousTrack(String item) {

        return previousTrackOnDevice(item);
    }

    public boolean restartCurrentTrack(String item) {

        return restartCurrentTrackOnDevice(item);
    }

    public boolean setShuffleOn(String item) {

        return setShuffleOnOnDevice(item);
    }

    public boolean setShuffleOff(String item) {

        return setShuffleOffOnDevice(item);
    }

    public boolean resume(String item) {

        return resumeOnDevice(item);
    }

    public boolean pause(String item) {

        return pauseOnDevice(item);
    }

    public boolean stop(String item) {

        return stopOnDevice(item);
    }

    /**
     * skipForward is the only command with a second argument. offSet is a String passed through
     * unchanged, so parsing it into a number and handling bad input are up to the subclass.
     */
    public boolean skipForward(String item, String offSet) {

        return skipForwardOnDevice(item, offSet);
    }

    public boolean setRepeatAll(String item) {

        return setRepeatAllOnDevice(item);
    }

    public boolean setRepeatNone(String item) {

        return setRepeatNoneOnDevice(item);
    }

    public boolean setRepeatOne(String item) {

        return setRepeatOneOnDevice(item);
    }

    /**
     * Unlike the commands, this returns a String whose content is defined entirely by the
     * subclass.
     */
    public String getPlaybackState(String item) {

        return getPlaybackStateOnDevice(item);
    }

    protected abstract Set<String> getValidationDataFromDevice();

    protected abstract boolean launchAndPlayOnDevice(String item);

    protected abstract boolean nextTrackOnDevice(String item);

    protected abstract boolean previousTrackOnDevice(String item);

    protected abstract boolean restartCurrentTrackOnDevice(String item);

    protected abstract boolean setShuffleOnOnDevice(String item);

    protected abstract boolean setShuffleOffOnDevice(String item);

    protected abstract boolean resumeOnDevice(String item);

    protected abstract boolean pauseOnDevice(String item);

    protected abstract boolean stopOnDevice(String item);

    protected abstract boolean skipForwardOnDevice(String item, String offSet);

    protected abstract boolean setRepeatAllOnDevice(String item);

    protected abstract boolean setRepeatNoneOnDevice(String item);

    protected abstract boolean setRepeatOneOnDevice(String item);

    protected abstract String getPlaybackStateOnDevice(String item);

}
