package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.amazon.dee.alexaonwearos.ShadowMediaSessionService;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.utils.SpotifyMedia;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractEMPAdapterControl;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** The voice service controls Spotify, another app, through the app's adapter control. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaSessionService.Session.class, ShadowMediaSessionService.Controller.class,
        ShadowMediaSessionService.Controls.class})
public class SpotifyControlTest {

    private static final String SPOTIFY = "com.spotify.music";

    /** What Spotify was asked to do. */
    static final List<String> asked = new CopyOnWriteArrayList<>();

    /** Spotify's media browser service, as the other app offers it: a session that plays what it is asked. */
    public static class Spotify extends MediaBrowserServiceCompat {
        private MediaSessionCompat session;

        @Override
        public void onCreate() {
            super.onCreate();
            session = new MediaSessionCompat(this, "Spotify");
            state(PlaybackStateCompat.STATE_PAUSED, 0);
            session.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlayFromUri(Uri uri, Bundle extras) {
                    asked.add("playFromUri " + uri);
                    session.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Bohemian Rhapsody")
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Queen")
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "A Night at the Opera")
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 354000).build());
                    state(PlaybackStateCompat.STATE_PLAYING, 1500);
                }

                @Override
                public void onPause() {
                    asked.add("pause");
                    state(PlaybackStateCompat.STATE_PAUSED, 2000);
                }

                @Override
                public void onPlay() {
                    asked.add("play");
                    state(PlaybackStateCompat.STATE_PLAYING, 2000);
                }

                @Override
                public void onSkipToNext() {
                    asked.add("next");
                }

                @Override
                public void onSkipToPrevious() {
                    asked.add("previous");
                }

                @Override
                public void onSeekTo(long position) {
                    asked.add("seekTo " + position);
                }
            });
            session.setActive(true);
            setSessionToken(session.getSessionToken());
        }

        private void state(int state, long position) {
            session.setPlaybackState(new PlaybackStateCompat.Builder().setState(state, position, 1f).build());
        }

        @Override
        public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
            return new BrowserRoot("root", null);
        }

        @Override
        public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
            result.sendResult(null);
        }
    }

    @Test
    public void theCorePlaysAndControlsSpotifyOrOpensItsStorePage() {
        Watch watch = new Watch();
        Watch.finishSetup();
        ShadowPackageManager packages = shadowOf(Watch.app().getPackageManager());
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        packages.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        packages.addIntentFilterForActivity(store, market);
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        AbstractEMPAdapterControl control = NativeCore.layers().getAbstractEMPAdapterControl();
        String directive = "{\"nluri\":\"spotify:track:6l8GvAyoUZwWDgF1e4822w\",\"offset\":\"1500\"}";

        // not installed: the store opens on Spotify's page
        assertFalse(control.launchAndPlay(directive));
        Intent opened = shadowOf(Watch.app()).getNextStartedActivity();
        assertEquals(SPOTIFY, opened.getData().getQueryParameter("id"));

        install();
        watch.waitUntil(() -> SpotifyMedia.getInstance().getMediaController() != null, "Spotify's media controller");
        // nothing loaded yet: the state without a track
        JsonObject idle = JsonParser.parseString(control.getPlaybackState("r0")).getAsJsonObject();
        assertEquals("PAUSED", idle.get("playbackState").getAsString());
        assertFalse(idle.has("currentTitle"));

        assertTrue(control.launchAndPlay(directive));
        assertEquals(SPOTIFY, shadowOf(Watch.app()).getNextStartedActivity().getComponent().getPackageName());
        watch.run(Duration.ofMillis(200));
        assertEquals("[playFromUri alexa:spotify:track:6l8GvAyoUZwWDgF1e4822w?offsetInMilliseconds=1500]", asked.toString());
        JsonObject state = JsonParser.parseString(control.getPlaybackState("r1")).getAsJsonObject();
        assertEquals("PLAYING", state.get("playbackState").getAsString());
        assertEquals("Bohemian Rhapsody", state.get("currentTitle").getAsString());
        // the position moves on while it plays
        long offset = state.get("offsetms").getAsLong();
        assertTrue(String.valueOf(offset), offset >= 1500 && offset < 2000);

        assertTrue(control.pause("r2"));
        assertTrue(control.resume("r3"));
        assertTrue(control.nextTrack("r4"));
        assertTrue(control.previousTrack("r5"));
        watch.run(Duration.ofMillis(200));
        assertTrue(control.skipForward("r6", "30"));
        watch.run(Duration.ofMillis(200));
        assertTrue(asked.toString(), asked.toString().matches("\\[playFromUri alexa:spotify:track:6l8GvAyoUZwWDgF1e4822w"
                + "\\?offsetInMilliseconds=1500, pause, play, next, previous, seekTo 32[0-4]\\d\\d\\]"));
    }

    /** Spotify is installed: its launcher activity and its media browser service, then the system's broadcast. */
    private static void install() {
        ShadowPackageManager packages = shadowOf(Watch.app().getPackageManager());
        PackageInfo spotify = new PackageInfo();
        spotify.packageName = SPOTIFY;
        spotify.applicationInfo = new ApplicationInfo();
        spotify.applicationInfo.packageName = SPOTIFY;
        packages.installPackage(spotify);
        ComponentName launcher = new ComponentName(SPOTIFY, SPOTIFY + ".MainActivity");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        ComponentName browser = new ComponentName(SPOTIFY, Spotify.class.getName());
        packages.addServiceIfNotPresent(browser);
        packages.addIntentFilterForService(browser, new IntentFilter(MediaBrowserService.SERVICE_INTERFACE));
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(browser);
        Spotify service = Robolectric.buildService(Spotify.class, bind).create().get();
        shadowOf(Watch.app()).setComponentNameAndServiceForBindServiceForIntent(bind, browser, service.onBind(bind));
        Watch.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SPOTIFY)));
    }
}
