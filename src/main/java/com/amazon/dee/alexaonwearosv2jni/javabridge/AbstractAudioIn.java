/*
 * Connects device audio capture with native code in both directions. Start, stop,
 * microphone-availability and streaming-state calls go to subclass hooks. Captured samples and
 * Alexa button press and release events go the other way, through public wrappers into native
 * methods. The native peer is created in the constructor, before any subclass constructor body
 * runs.
 */
package com.amazon.dee.alexaonwearosv2jni.javabridge;

import com.facebook.jni.HybridData;

public abstract class AbstractAudioIn {

    private final HybridData mHybridData;

    public AbstractAudioIn() {
        mHybridData = initHybrid(this.getClass());
    }

    private native HybridData initHybrid(Class cls);

    //WEAR OS METHODS
    public void startStreamingAudioData() {
        startStreamingDeviceAudio();
    }
    protected abstract void startStreamingDeviceAudio();


    public void stopStreamingAudioData() { stopStreamingDeviceAudio(); }
    protected abstract void stopStreamingDeviceAudio();

    public boolean isMicrophoneAvailable() {return isDeviceMicrophoneAvailable(); }
    protected abstract boolean isDeviceMicrophoneAvailable();

    public boolean isAudioStreaming() {return isDeviceAudioStreaming(); }
    protected abstract boolean isDeviceAudioStreaming();

    //END WEAR OS METHODS


    // ------------- JNI METHODS ------------------------
    public void sendAudioData( final short[] audioData) {
        // Throwable also covers Error subclasses raised by the native call, so no failure for a
        // buffer ever reaches the caller. The short[] buffer is passed on without being copied or
        // checked, so null or empty arrays reach native code as given.
        try {
            sendDeviceAudioData(audioData);
        } catch (Throwable e) {
            // failures while handing audio to native code are ignored
        }
    }

    public void notifyAlexaButtonPressed(final String action) {
        notifyAlexaButtonPress(action);
    }

    public void notifyAlexaButtonReleasedAndroid() {
        notifyAlexaButtonReleased();
    }

    protected native void sendDeviceAudioData(final short[] audioData);

    protected native void notifyAlexaButtonPress(final String action);

    protected native void notifyAlexaButtonReleased();
}
