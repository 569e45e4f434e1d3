/*
 * Test harness that sets up the simulated watch in its constructor and then drives activities and
 * the main looper. The constructor installs the keystore, a paused choreographer, a silent
 * microphone, WorkManager, Wi-Fi capabilities, a local connectivity-check server and the bound
 * services. start and follow keep one ActivityController as the front and move it to any activity
 * of the app's package started since. run, waitFor and waitUntil advance the paused main looper in
 * 50 ms steps, with short real sleeps so background threads can post work. texts and fragments
 * call follow first, so they read the newest activity.
 */
package com.amazon.dee.alexaonwearos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.media.MediaBrowserService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.utils.EncryptedStorage;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.AndroidKeyStoreProvider;

/**
 * The watch, as the host (Robolectric) plays it for the tests and the start command: it launches
 * activities as the system would, follows the ones the app starts, lets time pass and reads what
 * the screen shows.
 */
public final class Watch {

    /**
     * The controller of the activity now in front; it is null until the first start, and each
     * start replaces it rather than stacking.
     */
    private ActivityController<? extends Activity> front;

    /**
     * Shared by all Watch instances in the JVM, created on first use and never stopped, so later
     * instances reuse its port.
     */
    private static HttpServer connectivityCheck;

    /**
     * The device's keystore and a reachable connectivity-check server are in place, and the system
     * creates the app's services that the app binds and hands out their binders.
     */
    public Watch() {
        AndroidKeyStoreProvider.install();
        // a display refreshes about 60 times a second
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, frames advance only as the looper clock moves, one frame
        // per 16 ms idled.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // the microphone hears silence, and a read waits until its 16 kHz worth of samples came
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    // Integer division: a read of 1600 shorts sleeps 100 ms, and a read of 15
                    // shorts sleeps 0.
                    Thread.sleep(sizeInShorts / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // The full count is reported without writing, so a freshly allocated buffer stays
                // all zeros.
                return sizeInShorts;
            }
        });
        try {
            // The default process name is the package, so WorkManager treats the test process as
            // the app's main process.
            WorkManager.initialize(app(), new Configuration.Builder().setDefaultProcessName(app().getPackageName()).build());
        } catch (IllegalStateException alreadyDone) {
            // the start-up provider of the manifest did it
        }
        // the watch is on Wi-Fi with a working internet connection
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the active network, so code that queries it sees Wi-Fi,
        // internet and validated.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // A URL given on the command line is kept; otherwise the app's check goes to the local
        // server.
        if (System.getProperty("alexa.connectivityCheckUrl") == null) {
            System.setProperty("alexa.connectivityCheckUrl", "http://127.0.0.1:" + connectivityCheck() + "/");
        }
        // Both services are created up front, so a bindService with an equal intent gets their
        // binder at once.
        serve(AlexaInteractionService.class, new Intent(app(), AlexaInteractionService.class));
        serve(AlexaMediaBrowserServiceCompat.class, new Intent(MediaBrowserService.SERVICE_INTERFACE)
                .setComponent(new ComponentName(app(), AlexaMediaBrowserServiceCompat.class)));
    }

    private static void serve(Class<? extends Service> type, Intent bind) {
        // create() runs onCreate, and onBind is called once here; every matching bind receives
        // that same binder.
        Service service = Robolectric.buildService(type, bind).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app(), type),
                service.onBind(bind));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A local server that answers the app's connectivity check. */
    private static synchronized int connectivityCheck() {
        // Synchronized and lazy: the first caller starts the server, and later callers get the
        // same port.
        if (connectivityCheck == null) {
            try {
                // Port 0 lets the system choose a free port, and backlog 0 means the system
                // default.
                connectivityCheck = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            connectivityCheck.createContext("/", exchange -> {
                // Every path gets status 200 with length -1, meaning no body, and the exchange is
                // closed.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            connectivityCheck.start();
        }
        return connectivityCheck.getAddress().getPort();
    }

    /**
     * First-run setup was finished earlier: the user signed in (the service keeps its token through
     * the app's storage) and granted the permissions that setup asks for.
     */
    public static void finishSetup() {
        AndroidKeyStoreProvider.install();
        // commit() writes synchronously, so the value is stored before the app first reads it.
        app().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE).edit()
                .putInt("OOBEProgress", -1).commit();
        EncryptedStorage.getInstance().write(NativeCore.TOKEN_KEY, "token");
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the app from its launcher icon. */
    public Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Starts the activity an intent names, then any that it starts in turn. */
    public Activity start(Intent intent) {
        try {
            // Only explicit intents work: the component's class is loaded by name and must be an
            // Activity subclass.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The previous front is paused and stopped but not destroyed, unless it was already
            // finishing.
            if (front != null && !front.get().isFinishing()) {
                front.pause().stop();
            }
            // setup() takes the new activity through create, start, postCreate, resume and
            // visible.
            front = Robolectric.buildActivity(type, intent).setup();
            // The window manager tells the app that its window shows (Robolectric leaves it hidden),
            // so that views such as animations know that they are seen.
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            Object root = ReflectionHelpers.callInstanceMethod(front.get().getWindow().getDecorView(), "getViewRootImpl");
            ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // If the new activity started another one, such as a launcher screen that forwards, follow
        // moves on to it.
        return follow();
    }

    /** Brings to the front the app's own activities that were started since the last look. */
    public Activity follow() {
        Intent next;
        // Drains the queue of started intents, dropping those with no component or another
        // package; the first app activity found is started, and its own follow drains the rest.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                return start(next);
            }
        }
        return front == null ? null : front.get();
    }

    public Activity front() {
        return follow();
    }

    /** Lets time pass on the main thread, a step at a time, so that work from other threads gets in. */
    public Activity run(Duration time) {
        // One step per 50 ms: three seconds gives 60 steps, 1 to 50 ms gives one step, and zero
        // gives none.
        for (long passed = 0; passed < time.toMillis(); passed += 50) {
            step();
        }
        return follow();
    }

    /** Lets time pass until the screen shows the text; fails after 30 seconds of real time. */
    public Activity waitFor(String text) {
        return waitUntil(() -> texts().contains(text), "\"" + text + "\"");
    }

    /** Lets time pass until the fragment shows; fails after 30 seconds of real time. */
    public Activity waitFor(Class<? extends Fragment> fragment) {
        return waitUntil(() -> fragments().contains(fragment.getSimpleName()), fragment.getSimpleName());
    }

    /** Lets time pass until the app reaches the voice service; a press before that is refused. */
    public Activity waitForService() {
        return waitUntil(() -> XAppRunner.getInstance().isxAppRunnerConnected(), "the connection to the service");
    }

    /** Lets time pass until the condition holds; fails after 30 seconds of real time. */
    public Activity waitUntil(BooleanSupplier shown, String what) {
        // The limit is wall-clock time, not looper time; with a 10 ms real sleep per step, that
        // allows at most about 3000 steps.
        long end = System.currentTimeMillis() + 30000;
        while (!shown.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message lists the front activity, its visible fragments and texts, the
                // runner state and what the core received, to show where the flow stopped.
                throw new AssertionError("no " + what + " on " + front().getClass().getSimpleName() + ": "
                        + fragments() + texts() + "; runner " + XAppRunner.getInstance().getState()
                        + ", the core received " + NativeCore.receivedNames());
            }
            step();
        }
        return follow();
    }

    private static void step() {
        // The looper clock moves 50 ms and due tasks run; the real sleep then lets other threads
        // post work before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The names of the fragments that are on screen. */
    public List<String> fragments() {
        List<String> names = new ArrayList<>();
        // Only a FragmentActivity has a support fragment manager; any other activity gives an
        // empty list.
        if (follow() instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) front.get()).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    names.add(fragment.getClass().getSimpleName());
                }
            }
        }
        return names;
    }

    /** The texts that are on screen, top to bottom. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(follow().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view cuts off its whole subtree, so texts inside an invisible container are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; the order is a depth-first walk in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The user swipes the view to the right, as to dismiss it. */
    public void swipe(View view) {
        // Steps before and after the gesture, so pending layout is done first and posted reactions
        // run afterwards.
        step();
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // All events share one downTime. Moves go in 20-pixel steps from x=30; for a width of 100
        // they reach 30, 50, 70 and 90, and then the up lands at 100.
        for (int x = 30; x <= view.getWidth(); x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
        step();
    }

    /** The system recreates the front activity, as after a configuration change. */
    public Activity recreate() {
        Activity old = follow();
        Bundle state = new Bundle();
        // The old instance saves into the bundle and is destroyed; the new one is built from the
        // same class and intent and restored from that bundle.
        front.pause().saveInstanceState(state).stop().destroy();
        front = Robolectric.buildActivity(old.getClass(), old.getIntent()).setup(state);
        return follow();
    }

    /** The user leaves the app: the watch face comes to the front. */
    public void home() {
        follow();
        // Pause and stop only, so the same controller can be restarted by back().
        front.pause().stop();
    }

    /** The user comes back to the app that was left: the same activity shows again. */
    public Activity back() {
        // Expects a front stopped by home(); restart then resume brings back the same instance.
        front.restart().resume();
        return follow();
    }
}
