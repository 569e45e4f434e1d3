package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.amazon.dee.alexaonwearos.LocationWorker;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.connectivity.InternetConnection;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** The core's requests to the device, made on the DAL objects the runner handed it. */
@RunWith(RobolectricTestRunner.class)
public class CoreDeviceRequestsTest {

    private final Watch watch = new Watch();

    @Test
    public void storageDeviceInfoVolumeLocationFocusAndAppMessages() {
        Watch.finishSetup();
        // the watch's build fingerprint
        ShadowBuild.setFingerprint("google/watch/watch:13/TWD9.240201.001/1234:user/release-keys");
        // the service reaches the core before the app opens, as after a tile's or complication's start
        watch.waitForService();
        watch.launch();
        watch.waitUntil(() -> NativeCore.calls.contains("mainApplicationHandlerRun"), "the runner");
        AudioManager audio = Watch.app().getSystemService(AudioManager.class);

        // 1. key-value store
        StorageDAL storage = StorageDAL.getInstance();
        assertTrue(storage.writeKeyValue("core.key", "value"));
        assertEquals("value", storage.readKeyValue("core.key"));
        assertEquals("", storage.readKeyValue("never.written"));
        assertEquals("value", storage.readAllValues().get("core.key"));
        assertTrue(storage.removeKeyValue("core.key"));
        assertEquals("", storage.readKeyValue("core.key"));

        // 2. device information
        DeviceInfoDAL info = DeviceInfoDAL.getInstance();
        String serial = info.getSerialNumberValue();
        assertTrue(serial, serial.matches("[0-9a-f]{32}"));
        assertEquals(serial, info.getSerialNumberValue());
        storage.writeKeyValue("core.key", "value");
        assertTrue(storage.clearData());
        assertEquals("", storage.readKeyValue("core.key"));
        assertEquals(serial, info.getSerialNumberValue());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        assertEquals(53, info.getCurrentVolume());
        assertFalse(info.getCurrentMuteStatus());
        assertEquals("en-US", info.getWearOSLocale());
        assertEquals(Build.BRAND, info.getBrandValue());
        assertEquals(Build.MODEL, info.getModelValue());
        assertEquals("TWD9.240201.001", info.getFirmwareVersion());
        assertEquals("2.0.1952.0", info.getSoftwareVersion());
        String data = Watch.app().getFilesDir().getParent();
        assertEquals(data + "/databases", info.getDBPath());
        assertEquals(data + "/certs/cacert.pem", info.getCAPath());
        assertEquals(data + "/config/", info.getConfigPath());
        assertEquals(TimeZone.getDefault().getID(), info.getTimeZone());
        info.notifySendInternetConnection(false);
        watch.waitUntil(() -> !InternetConnection.INSTANCE.getState(), "no internet");
        info.notifySendInternetConnection(true);
        watch.waitUntil(InternetConnection.INSTANCE::getState, "internet");

        // 3. volume and mute from the voice service, reported back to the core
        DeviceCapabilitiesDAL capabilities = DeviceCapabilitiesDAL.getInstance(Watch.app());
        assertTrue(capabilities.notifySetVolumeChange(50));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(50, NativeCore.lastArgs.get("notifyVolumeChanged")[0]);
        assertTrue(capabilities.notifyAdjustVolumeChange(20));
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(66, NativeCore.lastArgs.get("notifyVolumeChanged")[0]);
        assertTrue(capabilities.notifySetMuteChange(true));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(true, NativeCore.lastArgs.get("notifyMuteChanged")[0]);
        assertTrue(capabilities.notifySetMuteChange(false));
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // a second mute in a row keeps the level that the unmute brings back
        capabilities.notifySetMuteChange(true);
        capabilities.notifySetMuteChange(true);
        assertTrue(capabilities.notifySetMuteChange(false));
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // a step past the top stops at the top
        capabilities.notifySetVolumeChange(100);
        capabilities.notifyAdjustVolumeChange(20);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(100, NativeCore.lastArgs.get("notifyVolumeChanged")[0]);

        // 4. location: access reported at start; the query returns at once and a LocationWorker asks
        // Play services' fused provider, which this host lacks, so no fix comes back here and the
        // work ends as failed
        watch.waitUntil(() -> args("notifyOnGeolocationServiceAccessChange", "ENABLED"), "location access");
        assertEquals("", DeviceGeolocationDAL.getInstance().getGeolocation());
        watch.waitUntil(() -> locationWork().contains(WorkInfo.State.FAILED), "the location worker");

        // 5. audio focus for the core's speech
        AudioFocusDAL focus = AudioFocusDAL.getInstance();
        assertTrue(focus.requestAudioFocus());
        assertTrue(shadowOf(audio).getLastAudioFocusRequest() != null);
        assertTrue(focus.releaseAudioFocus());

        // 6. a message to another app: a failed contacts upload resets the cached hash
        Context app = Watch.app();
        app.getSharedPreferences("ContactsUploadCache", Context.MODE_PRIVATE).edit().putInt("Contacts Hash", 42).commit();
        assertTrue(AppMessagingDAL.getInstance().sendAppMessage("upsertresponse", "failure"));
        assertEquals(0, app.getSharedPreferences("ContactsUploadCache", Context.MODE_PRIVATE).getInt("Contacts Hash", -1));
        assertFalse(XAppRunner.getInstance().getState().equals("NONE"));
    }

    private static boolean args(String method, Object value) {
        Object[] args = NativeCore.lastArgs.get(method);
        return args != null && value.equals(args[0]);
    }

    private static List<WorkInfo.State> locationWork() {
        try {
            return WorkManager.getInstance(Watch.app()).getWorkInfosByTag(LocationWorker.class.getName()).get()
                    .stream().map(WorkInfo::getState).collect(Collectors.toList());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
