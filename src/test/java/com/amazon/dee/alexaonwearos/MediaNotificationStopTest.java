/*
 * Starts from a track playing through playFromIdle, then acts as the system removing the media
 * notification: it cancels notification 1 and fires its delete intent. It checks that exactly one
 * pause event reaches the native core, and that neither later transport controls nor a
 * ringing-then-idle call add any more.
 */
package com.amazon.dee.alexaonwearos;

import static com.amazon.dee.alexaonwearos.MusicPlaybackTest.events;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user swipes away the media notification while music plays: the playback stops. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaSessionService.Session.class, ShadowMediaSessionService.Controller.class,
        ShadowMediaSessionService.Controls.class, ShadowTelephonyRegistry.class})
public class MediaNotificationStopTest {

    private final Watch watch = new Watch();

    @Test
    public void swipingTheNotificationStopsThePlayback() throws PendingIntent.CanceledException {
        MusicPlaybackTest.playFromIdle(watch);

        // the system removes the swiped notification and sends its delete intent
        NotificationManager notifications = Watch.app().getSystemService(NotificationManager.class);
        // The delete intent is read first, because after cancel the notification is gone from the
        // manager.
        PendingIntent delete = shadowOf(notifications).getNotification(1).deleteIntent;
        notifications.cancel(1);
        delete.send();
        watch.waitUntil(() -> events().size() == 1, "stop event sent to the service " + events());
        // Swiping away the notification reaches the service as a single pause control event.
        assertEquals("[pause]", events().toString());

        // the session is released: the watch's media controls no longer reach it
        MainActivity.getClientMediaController().getTransportControls().play();
        watch.run(Duration.ofMillis(200));
        // Still one event: the play sent to the released session is dropped.
        assertEquals("[pause]", events().toString());

        // nor does a call that rings and ends: the stopped service no longer follows the calls
        TelephonyManager telephony = Watch.app().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        watch.run(Duration.ofMillis(200));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        watch.run(Duration.ofMillis(200));
        // Neither call state produced an event, so a call that rings and ends changes nothing once
        // playback was stopped.
        assertEquals("[pause]", events().toString());
    }
}
