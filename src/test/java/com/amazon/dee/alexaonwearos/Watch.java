package com.amazon.dee.alexaonwearos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.media.MediaBrowserService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The watch, as the host (Robolectric) plays it for the tests and the start command: it launches
 * activities as the system would, follows the ones the app starts, lets time pass and reads what
 * the screen shows.
 */
public final class Watch {

    private ActivityController<? extends Activity> front;

    /** The system creates the app's services that the app binds and hands out their binders. */
    public Watch() {
        serve(AlexaInteractionService.class, new Intent(app(), AlexaInteractionService.class));
        serve(AlexaMediaBrowserServiceCompat.class, new Intent(MediaBrowserService.SERVICE_INTERFACE)
                .setComponent(new ComponentName(app(), AlexaMediaBrowserServiceCompat.class)));
    }

    private static void serve(Class<? extends Service> type, Intent bind) {
        Service service = Robolectric.buildService(type, bind).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app(), type),
                service.onBind(bind));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks first-run setup as finished, as the app stores it. */
    public static void finishSetup() {
        app().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE).edit()
                .putInt("OOBEProgress", -1).commit();
    }

    /** Starts the app from its launcher icon. */
    public Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Starts the activity an intent names, then any that it starts in turn. */
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (front != null && !front.get().isFinishing()) {
                front.pause().stop();
            }
            front = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return follow();
    }

    /** Brings to the front the app's own activities that were started since the last look. */
    public Activity follow() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                return start(next);
            }
        }
        return front.get();
    }

    public Activity front() {
        return follow();
    }

    /** Lets time pass on the main thread, a step at a time, so that work from other threads gets in. */
    public Activity run(Duration time) {
        for (long passed = 0; passed < time.toMillis(); passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return follow();
    }

    /** The texts that are on screen, top to bottom. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(follow().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
