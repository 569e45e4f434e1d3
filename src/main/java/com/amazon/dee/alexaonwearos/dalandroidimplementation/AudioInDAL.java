/*
 * Lets the native layer start, stop and poll microphone streaming by forwarding each call to the
 * one AndroidMicrophone held by the singleton. The microphone can be swapped through
 * setAndroidMicrophone, after which all later calls go to the new object.
 */
package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import com.amazon.dee.alexaonwearos.hardware.AndroidMicrophone;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractAudioIn;

public class AudioInDAL extends AbstractAudioIn {

    private static final String TAG = AudioInDAL.class.getSimpleName();
    private static AudioInDAL instance;
    /**
     * A default microphone is created together with the instance, so the streaming calls work even
     * if the setter is never used.
     */
    private AndroidMicrophone androidMicrophone = new AndroidMicrophone();

    /**
     * Sets the AndroidMicrophone.
     *
     * @param androidMicrophone is the object from the AndroidMicrophone class
     */
    public void setAndroidMicrophone(AndroidMicrophone androidMicrophone) {
        this.androidMicrophone = androidMicrophone;
    }

    /**
     * Gets the AndroidMicrophone.
     *
     * @return instance of AndroidMicrophone
     */
    public AndroidMicrophone getAndroidMicrophone() {
        return androidMicrophone;
    }

    /**
     * returns the singleton instance of the AudioInDAL class.
     *
     * @return the instance of AudioInDAL.
     */
    public static AudioInDAL getInstance() {
        if(instance != null) {
            return instance;
        }

        instance = new AudioInDAL();

        return instance;
    }

    /**
     * Streaming state is not tracked here; isDeviceAudioStreaming asks the microphone itself.
     */
    @Override
    protected void startStreamingDeviceAudio() {
        Log.debug(TAG, "Asking Android microphone to start recording and streaming data");
        androidMicrophone.doStartStreamingMicrophoneData();
    }

    @Override
    protected boolean isDeviceAudioStreaming() {
        Log.debug(TAG, "Checking if audio is streaming");
        return androidMicrophone.isStreaming();
    }

    @Override
    protected void stopStreamingDeviceAudio() {
        Log.debug(TAG, "Streaming stopped");
        androidMicrophone.doStopStreamingMicrophoneData();
    }

    /**
     * Reports the microphone as available without checking the device.
     */
    @Override
    protected boolean isDeviceMicrophoneAvailable() {
        Log.debug(TAG, "Mic is available");
        return true;
    }
}
