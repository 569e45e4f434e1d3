/*
 * Single Robolectric test run as a command. It can mark setup done and can queue scripted replies.
 * It then launches the app and lets simulated time pass. Finally it prints the front activity and
 * its texts, and draws its decor view to a PNG. With an answers file, the press waits for the
 * service connection, and the screen is read after six more simulated seconds of speaking.
 */
package com.amazon.dee.alexaonwearos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.amazon.dee.alexaonwearos.alexa.AlexaState;
import com.amazon.dee.alexaonwearos.utils.Utils;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app from its launcher on the watch that Robolectric
 * plays, prints what the screen shows and writes a screenshot to target/screen.png.
 * Options (system properties): start.pastSetup=true starts with first-run setup finished;
 * start.answers=FILE presses the assistant button once the app is up, and the voice service answers
 * with the messages of FILE (a JSON array of the messages it sends, e.g. examples/caption.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property, so only -Dstart.pastSetup=true takes this
        // path; it runs before the Watch is built.
        if (Boolean.getBoolean("start.pastSetup")) {
            Watch.finishSetup();
        }
        Watch watch = new Watch();
        String answers = System.getProperty("start.answers");
        if (answers != null) {
            List<String> messages = new ArrayList<>();
            // Each array element is turned back into its own JSON string, and the messages are
            // queued in file order as the reply to the next press.
            for (JsonElement message : JsonParser.parseString(new String(Files.readAllBytes(Paths.get(answers)))).getAsJsonArray()) {
                messages.add(message.toString());
            }
            NativeCore.answerNextPress(messages.toArray(new String[0]));
        }
        watch.launch();
        // Three seconds pass in 50 ms steps, that is 60 steps, so launch-time screens can settle
        // before the first read.
        Activity screen = watch.run(Duration.ofSeconds(3));
        if (answers != null) {
            watch.waitForService().findViewById(R.id.main_alexa_button).performClick();
            // Waits, for at most 30 real seconds, until the app's state is Speaking, which shows
            // that the queued answer has begun.
            watch.waitUntil(() -> Utils.getCurrentAlexaState() == AlexaState.Speaking, "the service's answer");
            screen = watch.run(Duration.ofSeconds(6));
        }

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : watch.texts()) {
            System.out.println("  " + text);
        }
        View view = screen.getWindow().getDecorView();
        // A view that was never laid out has width or height 0, which createBitmap rejects, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target directory must
        // already exist there.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
