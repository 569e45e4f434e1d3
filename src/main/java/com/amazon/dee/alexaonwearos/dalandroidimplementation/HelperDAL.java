/*
 * Reports the current audio playback offset to the native service as a "SetOffset" event, but only
 * while AlexaMediaBrowserServiceCompat says playback is in the playing state. The event carries
 * the offset and the audio item id from the shared static audioItemId. The id is "1" until
 * setAudioItemId changes it, and the event goes out through ComponentRouter.
 */
package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import android.support.v4.media.session.PlaybackStateCompat;

import com.amazon.dee.alexaonwearos.AlexaMediaBrowserServiceCompat;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.pojos.AudioOffsetPayload;
import com.amazon.dee.alexaonwearos.pojos.NativeServiceMessage;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;
import com.amazon.dee.alexaonwearos.utils.IdGenerator;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

public class HelperDAL extends AbstractHelper {

    private static final String TAG = HelperDAL.class.getSimpleName();
    /**
     * Shared by every call; sendAudioPlaybackOffset reports the value last set here.
     */
    private static String audioItemId = "1";

    public static void setAudioItemId(String id) {
        audioItemId = id;
    }

    private static HelperDAL instance;

    public static HelperDAL getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new HelperDAL();
        return instance;
    }

    @Override
    protected void sendAudioPlaybackOffset(long offset) {
        // Offsets are dropped in any state other than playing, for example while paused or
        // buffering.
        if (AlexaMediaBrowserServiceCompat.getCurrentPlaybackState() !=
                PlaybackStateCompat.STATE_PLAYING) {
            return;
        }
        Log.debug(TAG, "Sending audio output stream offset");
        Gson gson = GsonSingleton.getInstance();
        NativeServiceMessage nativeServiceMessage = new NativeServiceMessage();
        AudioOffsetPayload payload = new AudioOffsetPayload();
        nativeServiceMessage.setName("SetOffset");
        nativeServiceMessage.setObjective("event");
        nativeServiceMessage.setTimestamp(System.currentTimeMillis());
        nativeServiceMessage.setId(IdGenerator.getId());
        payload.setId(audioItemId);
        // The offset is sent as a decimal string, for example 12500 becomes "12500".
        payload.setOffset(String.valueOf(offset));
        payload.setInterface("Music");
        // The payload is serialized and parsed again to obtain the JsonObject that
        // NativeServiceMessage expects.
        nativeServiceMessage.setPayload(new JsonParser().parse(gson.toJson(payload)).getAsJsonObject());
        ComponentRouter.getInstance().sendMessageToNativeService(nativeServiceMessage);
    }
}
