/*
 * Answers native audio-focus requests by passing them to the shared SpeakerFocusManager and
 * returning its result unchanged.
 */
package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import com.amazon.dee.alexaonwearos.hardware.SpeakerFocusManager;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractAudioFocus;

/**
 * Requests and releases audio focus through the speaker focus manager.
 */
public class AudioFocusDAL extends AbstractAudioFocus {

    private static final String TAG = AudioFocusDAL.class.getSimpleName();
    private static AudioFocusDAL instance;
    /**
     * Fetched once when the singleton is built, so every request and every release goes through
     * the same manager.
     */
    private SpeakerFocusManager speakerFocusManager = SpeakerFocusManager.getInstance();

    public static AudioFocusDAL getInstance() {
        if(instance != null) {
            return instance;
        }

        instance = new AudioFocusDAL();
        return instance;
    }

    @Override
    protected boolean requestAndroidAudioFocus() {
        Log.debug(TAG, "Requesting audio focus gain from Android DAL");
        // The focus asked for is transient, and the boolean returned is whatever the manager
        // reports.
        return speakerFocusManager.requestTransientAudioFocus();
    }

    @Override
    protected boolean releaseAndroidAudioFocus() {
        Log.debug(TAG, "Requesting audio focus release from Android DAL");
        return speakerFocusManager.releaseAudioFocus();
    }
}
