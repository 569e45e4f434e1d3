/*
 * Starts a track through MusicPlaybackTest.playFromIdle, then drives the client media controller
 * and a media button broadcast, and reads the control event names the app sent to the native core.
 * A ringing call pauses playback, controls pressed during the call add no events, and the end of
 * the call resumes playback. A later off-hook call pauses again. The shadow config replaces the
 * media session classes and the telephony registry, so call state changes reach the app.
 */
package com.amazon.dee.alexaonwearos;

import static com.amazon.dee.alexaonwearos.MusicPlaybackTest.events;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user's media controls while the voice service plays music, and a phone call in between. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaSessionService.Session.class, ShadowMediaSessionService.Controller.class,
        ShadowMediaSessionService.Controls.class, ShadowTelephonyRegistry.class})
public class MediaControlsTest {

    private final Watch watch = new Watch();

    @Test
    public void controlsReachTheServiceExceptDuringACall() {
        MusicPlaybackTest.playFromIdle(watch);

        MediaControllerCompat.TransportControls controls = MainActivity.getClientMediaController().getTransportControls();
        controls.pause();
        // Waiting for the paused state before the next control keeps the event order fixed.
        watch.waitUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, "paused");
        controls.play();
        controls.skipToNext();
        controls.skipToPrevious();
        // Gives the three transport calls time to arrive before the broadcast, so the button's
        // next comes last in the list.
        watch.run(Duration.ofMillis(200));
        // the watch's media button (a headset or the system's media keys)
        Watch.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(Watch.app(), MediaButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        watch.waitUntil(() -> events().size() == 5, "five control events " + events());
        assertEquals("[pause, play, next, previous, next]", events().toString());
        // The earlier play leaves the session playing; next and previous do not change the state.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        // a call comes in: the music pauses, and controls pressed during the call are ignored
        TelephonyManager telephony = Watch.app().getSystemService(TelephonyManager.class);
        TelecomManager telecom = Watch.app().getSystemService(TelecomManager.class);
        // Both the telephony call state and the telecom in-call flag are set, so the app sees the
        // call whichever one it reads.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telecom).setIsInCall(true);
        watch.waitUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, "paused by the call");
        controls.play();
        controls.skipToNext();
        watch.run(Duration.ofMillis(200));
        // Only one event is added, the pause that the call caused; the play and next pressed
        // during the call were dropped.
        assertEquals("[pause, play, next, previous, next, pause]", events().toString());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());

        // the call ends: the music resumes
        shadowOf(telecom).setIsInCall(false);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        watch.waitUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, "playing after the call");

        // that call was never answered; a call the user places later pauses the music too
        watch.run(Duration.ofSeconds(1));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        watch.waitUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, "paused by the outgoing call");
    }

    // Reads the playback state held statically by the app's media browser service.
    private static int state() {
        return AlexaMediaBrowserServiceCompat.getCurrentPlaybackState();
    }
}
