/*
 * Feeds renderPlayerInfo and focus messages from the native core into the running app and checks
 * what the app builds from them. That covers the media session state, the playing notification,
 * the loading overlay and the SetOffset messages sent back. The static helpers playFromIdle and
 * events are shared with the other media tests, which read NativeCore.received to see what the app
 * sent.
 */
package com.amazon.dee.alexaonwearos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Music that the voice service plays: the media session, its notification, the offset reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaSessionService.Session.class, ShadowMediaSessionService.Controller.class,
        ShadowMediaSessionService.Controls.class, ShadowTelephonyRegistry.class})
public class MusicPlaybackTest {

    private final Watch watch = new Watch();

    @Test
    public void playsAndStopsMusicFromTheService() {
        Watch.finishSetup();
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        // Player info is sent only once the controller exists, so the resulting state can be read
        // through the session.
        watch.waitUntil(() -> MainActivity.getClientMediaController() != null, "the media browser connected");

        // the service takes the content channel: the app shows its loading overlay
        NativeCore.send(NativeCore.stateUpdated("FocusManager", "{\"channelName\":\"Content\",\"newFocus\":\"FOREGROUND\"}"));
        View loading = watch.front().findViewById(R.id.loading_animation);
        watch.waitUntil(loading::isShown, "the loading overlay");

        // PLAYING both sets the session state and hides the overlay.
        NativeCore.send(playerInfo("PLAYING"));
        watch.waitUntil(() -> AlexaMediaBrowserServiceCompat.getCurrentPlaybackState() == PlaybackStateCompat.STATE_PLAYING, "playing");
        watch.waitUntil(() -> !loading.isShown(), "the overlay hidden");
        // The notification takes the content title as its title and titleSubtext1 as its text.
        Notification playing = notification();
        assertEquals("Night Train", playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Band", playing.extras.getString(Notification.EXTRA_TEXT));
        // a directive's play is not sent back to the service
        assertTrue(events().isEmpty());
        watch.run(Duration.ofMillis(500));

        // Reports an output offset of 4200 through the abstract helper, which the app turns into a
        // SetOffset message.
        NativeCore.layers().getAbstractHelper().sendAudioOutputOffset(4200);
        JsonObject offset = last("SetOffset").getAsJsonObject("payload");
        // The id carries only the last part of audioItemId: amzn:music:track7 gives track7.
        assertEquals("track7", offset.get("id").getAsString());
        // The offset travels as a string, so it is compared as text.
        assertEquals("4200", offset.get("offset").getAsString());

        // STOPPED after PLAYING pauses the session; offsets are then no longer reported
        NativeCore.send(playerInfo("STOPPED"));
        watch.waitUntil(() -> AlexaMediaBrowserServiceCompat.getCurrentPlaybackState() == PlaybackStateCompat.STATE_PAUSED, "paused");
        // Counts every message sent so far, so an unchanged count after the next offset shows that
        // nothing at all was sent, not only that no SetOffset was.
        int sent = NativeCore.received.size();
        NativeCore.layers().getAbstractHelper().sendAudioOutputOffset(5000);
        assertEquals(sent, NativeCore.received.size());
        // STOPPED, like PLAYING, comes from the service, so it sends no control event back.
        assertTrue(events().isEmpty());
    }

    /** Setup done, the app on Idle with its media browser connected: the service plays a track. */
    static void playFromIdle(Watch watch) {
        Watch.finishSetup();
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        watch.waitUntil(() -> MainActivity.getClientMediaController() != null, "the media browser connected");
        NativeCore.send(playerInfo("PLAYING"));
        watch.waitUntil(() -> AlexaMediaBrowserServiceCompat.getCurrentPlaybackState() == PlaybackStateCompat.STATE_PLAYING, "playing");
    }

    // Builds one renderPlayerInfo message wrapped by NativeCore.medici. Only audioPlayerState
    // varies, so the item id, title and text are the same on every call.
    private static String playerInfo(String state) {
        return NativeCore.medici("{\"type\":\"renderPlayerInfo\",\"audioPlayerState\":\"" + state + "\",\"payload\":{"
                + "\"audioItemId\":\"amzn:music:track7\",\"content\":{\"title\":\"Night Train\",\"titleSubtext1\":\"The Band\","
                + "\"provider\":{\"name\":\"Amazon Music\"}}}}");
    }

    private static Notification notification() {
        // Notification id 1 is the media notification, the same one MediaNotificationStopTest
        // cancels.
        return shadowOf(Watch.app().getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** The media control events the app sent to the service. */
    static List<String> events() {
        // Keeps only WebPlaybackControllerEvent messages, in send order, and maps each to its
        // payload name, such as pause or next.
        return NativeCore.received.stream().filter(m -> m.get("name").getAsString().equals("WebPlaybackControllerEvent"))
                .map(m -> m.getAsJsonObject("payload").get("name").getAsString()).collect(Collectors.toList());
    }

    // Returns the most recent received message with the given name.
    private static JsonObject last(String name) {
        List<JsonObject> named = NativeCore.received.stream().filter(m -> m.get("name").getAsString().equals(name))
                .collect(Collectors.toList());
        // Fails with the missing name when none was sent, instead of an index error on get(-1).
        assertTrue("no " + name, !named.isEmpty());
        return named.get(named.size() - 1);
    }
}
