/*
 * Robolectric shadows that link media controllers to the sessions whose token they hold. The
 * session shadow stores its callback and handler, and also its metadata, in two static maps keyed
 * by the session token. The controller and transport-control shadows look up their own token in
 * those maps and post the matching callback method to the stored handler. A command therefore
 * reaches a session only after that session has set a callback, and it runs only when the
 * handler's looper runs. A null callback or release removes a callback entry; metadata entries are
 * never removed.
 */
package com.amazon.dee.alexaonwearos;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the watch's media session service, which the host (Robolectric) lacks: its media
 * controllers only record what they are asked. Here a controller's transport control reaches the
 * callback of the session whose token the controller holds, on the callback's handler, as the
 * system's session service delivers it. Tests that drive media sessions name these shadows in
 * their @Config.
 */
public final class ShadowMediaSessionService {

    private ShadowMediaSessionService() {
    }

    /** The callback each session set, with the handler it is called on, by the session's token. */
    private static final Map<MediaSession.Token, Object[]> callbacks = new ConcurrentHashMap<>();

    /** The metadata each session set, by the session's token. */
    private static final Map<MediaSession.Token, MediaMetadata> metadatas = new ConcurrentHashMap<>();

    /** A session: remembers its callback for the controllers of its token. */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        /**
         * Robolectric injects the MediaSession this shadow belongs to; its token is the key of
         * both maps.
         */
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The framework's own setCallback runs first, so the real session keeps its callback;
            // the map only mirrors it for controllers.
            reflector(SessionReflector.class, session).setCallback(callback, handler);
            // A null callback drops the entry, so later commands for this token are no longer
            // posted anywhere.
            if (callback == null) {
                callbacks.remove(session.getSessionToken());
            } else {
                // With no handler given, callbacks run on the calling thread's looper, or on the
                // main looper when that thread has none.
                Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
                // This replaces any earlier entry for the token, so only the latest callback
                // receives commands.
                callbacks.put(session.getSessionToken(), new Object[] {callback, handler != null ? handler : new Handler(looper)});
            }
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            reflector(SessionReflector.class, session).setMetadata(metadata);
            // A null metadata still reaches the real session but leaves the last stored value, so
            // controllers keep reading it.
            if (metadata != null) {
                metadatas.put(session.getSessionToken(), metadata);
            }
        }

        @Implementation
        protected void release() {
            // Only the callback entry goes; the metadata entry stays, so controllers of this token
            // still read it after release.
            callbacks.remove(session.getSessionToken());
            reflector(SessionReflector.class, session).release();
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void release();

        @Direct
        void setMetadata(MediaMetadata metadata);
    }

    /** A controller: it reads its session's metadata, and a media button it dispatches reaches the session. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        /**
         * Robolectric injects the real controller; its session token selects the entries in both
         * maps.
         */
        @RealObject
        private MediaController controller;

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            // Metadata stored by the session wins; otherwise whatever the base shadow was given is
            // returned.
            MediaMetadata metadata = metadatas.get(controller.getSessionToken());
            return metadata != null ? metadata : super.getMetadata();
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
            // With no session callback for this token, the event is reported as not handled.
            Object[] target = callbacks.get(controller.getSessionToken());
            if (target == null) {
                return false;
            }
            // The key event is wrapped in a media-button intent, the form onMediaButtonEvent
            // receives. Because it is posted, the callback runs only when its looper is idled,
            // after true has already been returned.
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            ((Handler) target[1]).post(() -> ((MediaSession.Callback) target[0]).onMediaButtonEvent(button));
            return true;
        }
    }

    /** A controller's transport controls: recorded as before, and delivered to the session. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls extends ShadowTransportControls {
        /**
         * The enclosing controller's token selects the callback, and the call is posted to that
         * callback's handler. With no callback registered, the command stays recorded by the base
         * shadow only.
         */
        private void deliver(Consumer<MediaSession.Callback> call) {
            // TransportControls is an inner class of MediaController, and this$0 holds the
            // enclosing controller instance.
            MediaController controller = ReflectionHelpers.getField(realTransportControls, "this$0");
            Object[] target = callbacks.get(controller.getSessionToken());
            if (target != null) {
                ((Handler) target[1]).post(() -> call.accept((MediaSession.Callback) target[0]));
            }
        }

        @Override
        @Implementation
        protected void play() {
            // The base shadow records the command first, so tests can still check it; onPlay is
            // posted afterwards.
            super.play();
            deliver(MediaSession.Callback::onPlay);
        }

        @Override
        @Implementation
        protected void pause() {
            super.pause();
            deliver(MediaSession.Callback::onPause);
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            deliver(MediaSession.Callback::onStop);
        }

        @Override
        @Implementation
        protected void skipToNext() {
            super.skipToNext();
            deliver(MediaSession.Callback::onSkipToNext);
        }

        @Override
        @Implementation
        protected void skipToPrevious() {
            super.skipToPrevious();
            deliver(MediaSession.Callback::onSkipToPrevious);
        }

        @Override
        @Implementation
        protected void seekTo(long position) {
            super.seekTo(position);
            // The position is captured in the lambda, so seekTo(30000) posts onSeekTo(30000)
            // unchanged.
            deliver(callback -> callback.onSeekTo(position));
        }

        @Override
        @Implementation
        protected void playFromUri(Uri uri, Bundle extras) {
            super.playFromUri(uri, extras);
            // The same uri and extras objects the caller passed reach onPlayFromUri.
            deliver(callback -> callback.onPlayFromUri(uri, extras));
        }
    }
}
