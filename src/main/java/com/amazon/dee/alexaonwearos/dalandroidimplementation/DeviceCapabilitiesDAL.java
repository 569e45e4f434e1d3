package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import android.content.Context;
import android.media.AudioManager;

import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractDeviceCapabilities;

public final class DeviceCapabilitiesDAL extends AbstractDeviceCapabilities {
    private static final String TAG = DeviceCapabilitiesDAL.class.getSimpleName();

    private static DeviceCapabilitiesDAL instance;

    /**
     * This is static so that the static getDeviceCurrentVolume can read it. It is set only when
     * the first instance is created, so getInstance(context) must run before any volume read.
     */
    private static AudioManager audioManager;
    /**
     * In Android's 0-15 range, this is the level restored on unmute when the stream is at 0. Each
     * mute overwrites it with the level current at that moment.
     */
    private static int defaultVolume = 8;
    private int convertedAndroidVolume;

    /**
     * Creates the instance and fetches the AudioManager.
     *
     * @param context is the application context
     */
    private DeviceCapabilitiesDAL(Context context) {
        audioManager = context.getSystemService(AudioManager.class);
    }

    /**
     * Handles the singleton instance of DeviceCapabilitiesDAL.
     *
     * @param context is the application context
     * @return instance of DeviceCapabilitiesDAL
     */
    public static DeviceCapabilitiesDAL getInstance(Context context) {
        if(instance != null) {
            return instance;
        }
        instance = new DeviceCapabilitiesDAL(context);

        return instance;
    }

    /* Android's volume will be ranged from 0 - 15
     mDAL will get callback with volume range from 0 - 100
     So, the below logic will convert 0 - 100 to 0 - 15 and vice-versa
     */
    @Override
    protected boolean getNotifiedVolumeChange(int volume) {

        // Scales 0-100 down to 0-15. For example, 50 gives 750 / 100 = 7, and 100 gives 15.
        convertedAndroidVolume = (int) Math.floor((volume * Constants.ANDROID_MAXIMUM_VOLUME) / 100);
        try {
            // Flags of 0 apply the level without showing a volume panel or playing a sound.
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    convertedAndroidVolume,
                    0);
        } catch (RuntimeException e) {
            Log.error(TAG, "AudioManager getNotifiedVolumeChange setStreamVolume failed " + e.getMessage());
        }
        // Native is told the requested 0-100 value, not the level read back from the stream.
        DeviceInfoDAL.getInstance().notifyDeviceVolumeChange(volume);

        // Returns true only if the stream now reads the converted level.
        return (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == convertedAndroidVolume);
    }

    //volume passed by mDAL comes in range of 0 - 100
    @Override
    protected boolean getNotifiedAdjustVolumeChange(int volume) {

        // If reading the current level throws, this value remains. No stream level can equal it,
        // so the method returns false.
        convertedAndroidVolume = Integer.MAX_VALUE;

        try {
            // The signed 0-100 delta is scaled and added to the current level, within 0 to 15.
            // For example, level 7 with -20 gives 7 + (-300 / 100) = 4.
            convertedAndroidVolume = Math.max(0, Math.min(Constants.ANDROID_MAXIMUM_VOLUME, getDeviceCurrentVolume() + (volume * Constants.ANDROID_MAXIMUM_VOLUME) / 100));
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    convertedAndroidVolume,
                    0);
        } catch (RuntimeException e) {
            Log.error(TAG, "AudioManager getNotifiedAdjustVolumeChange setStreamVolume failed " + e.getMessage());
        }

        //Below statement covers both adjust volume up and down cases
        DeviceInfoDAL.getInstance().notifyDeviceVolumeChange((int) Math.floor((getDeviceCurrentVolume() * 100) / Constants.ANDROID_MAXIMUM_VOLUME));

        return (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == convertedAndroidVolume);
    }

    /**
     * Muting saves the current level, unless the stream is already at 0, before lowering the
     * stream. Unmuting raises the level to the saved value only when the stream is at 0, and
     * otherwise leaves it unchanged.
     */
    @Override
    protected boolean getNotifiedMuteChange(boolean muteStatus) {
        if (!muteStatus) {
            try {
                if (getDeviceCurrentVolume() == 0) {
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            defaultVolume,
                            0);
                }
            } catch (RuntimeException e) {
                Log.error(TAG, "AudioManager getNotifiedMuteChange setStreamVolume failed " + e.getMessage());
            }
        } else {
            try {
                if (getDeviceCurrentVolume() != 0) {
                    defaultVolume = getDeviceCurrentVolume();
                }
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        -100,
                        0);
            } catch (RuntimeException e) {
                Log.error(TAG, "AudioManager getNotifiedMuteChange setStreamVolume failed " + e.getMessage());
            }
        }
        // Reports the resulting level back on the 0-100 scale. For example, 8 gives 800 / 15 = 53.
        DeviceInfoDAL.getInstance().notifyDeviceVolumeChange((int) Math.floor((getDeviceCurrentVolume() * 100) / Constants.ANDROID_MAXIMUM_VOLUME));
        DeviceInfoDAL.getInstance().notifyDeviceMuteChange(muteStatus);

        return (!muteStatus ?
                (getDeviceCurrentVolume() == defaultVolume) :
                (getDeviceCurrentVolume() == 0));
    }

    /**
     * Returns the current volume of the AudioManager stream.
     *
     * @return the current volume of the AudioManager stream.
     */
    public static int getDeviceCurrentVolume() {
        // Returns the raw music stream level, unscaled. Callers convert it to 0-100 themselves.
        return audioManager.getStreamVolume(
                AudioManager.STREAM_MUSIC);
    }
}
