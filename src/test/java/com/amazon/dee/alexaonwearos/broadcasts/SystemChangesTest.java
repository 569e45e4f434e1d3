package com.amazon.dee.alexaonwearos.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.amazon.dee.alexaonwearos.AlexaInteractionService;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.TimeZone;

/** The system's locale and time-zone broadcasts reach the core once the runner has started. */
@RunWith(RobolectricTestRunner.class)
public class SystemChangesTest {

    @Test
    public void localeAndTimeZoneChangesReachTheCore() throws InterruptedException {
        // a change before the runner started is not passed on
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        Watch.app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        for (int step = 0; step < 20; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertFalse(NativeCore.calls.contains("notifyTimezoneChange"));

        Watch watch = new Watch();
        Watch.finishSetup();
        watch.launch();
        watch.waitUntil(() -> !XAppRunner.getInstance().getState().equals("NONE"), "a started runner");

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Watch.app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        watch.waitUntil(() -> reached("notifyTimezoneChange", "Asia/Tokyo"), "the new time zone");

        changeLocale(watch, "de-rDE", "de-DE");
        // LocaleIdentifier's mapping, then its fallback for an unsupported locale
        changeLocale(watch, "en-rIE", "en-GB");
        changeLocale(watch, "nl-rNL", "en-US");

        // the service follows the network until it is destroyed
        ConnectivityManager connectivity = Watch.app().getSystemService(ConnectivityManager.class);
        int followers = shadowOf(connectivity).getNetworkCallbacks().size();
        Robolectric.buildService(AlexaInteractionService.class).create().destroy();
        assertEquals(followers, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    private static void changeLocale(Watch watch, String qualifiers, String expected) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Watch.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        watch.waitUntil(() -> reached("notifyLocaleChange", expected), expected);
    }

    private static boolean reached(String method, String value) {
        Object[] args = NativeCore.lastArgs.get(method);
        return args != null && value.equals(args[0]);
    }
}
