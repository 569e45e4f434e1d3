/*
 * Resumes at the microphone step and answers the system request twice, with Robolectric's package
 * manager told whether a rationale should show. With the rationale on, a denial must lead to the
 * error screen with the why-text and Continue, and Continue must ask again. With the rationale
 * off, the same denial must change the button to "Go to settings". Pressing it must start the
 * app-details settings intent for this package.
 */
package com.amazon.dee.alexaonwearos.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.constants.Constants.OOBEProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Denying the microphone shows why it is needed and Continue asks again; once the user denies for
 * good, "Go to settings" opens the app's settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDeniedTest {

    private final Watch watch = new Watch();

    @Test
    public void deniedMicrophoneShowsWhyAndAsksAgainThenOffersSettings() {
        Watch.app().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE).edit()
                .putInt("OOBEProgress", OOBEProgress.OOBE_RECORD_AUDIO_PERMISSION_REQUEST_SCREEN.getStepIndex()).commit();
        watch.launch();
        // after a first refusal the system still offers to ask again
        shadowOf(Watch.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // PermissionDialog waits until the app has actually asked for RECORD_AUDIO before it
        // denies, so this line also checks that the step makes a request.
        PermissionDialog.answer(watch, Manifest.permission.RECORD_AUDIO, false);
        watch.waitFor(PermissionErrorScreenFragment.class);
        assertTrue(watch.texts().toString(), watch.texts().contains(Watch.app().getString(R.string.audio_recording_permission_needed)));
        assertTrue(watch.texts().contains(Watch.app().getString(R.string.continue_button)));

        // Continue must issue a new request; PermissionDialog ignores the request it already
        // answered, so the next answer blocks until a fresh one appears.
        watch.front().findViewById(R.id.permissions_error_next_button).performClick();
        // the user refuses for good
        shadowOf(Watch.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        PermissionDialog.answer(watch, Manifest.permission.RECORD_AUDIO, false);
        watch.waitUntil(() -> watch.texts().contains(Watch.app().getString(R.string.goToSettings)), "Go to settings");
        // The activity is kept so the started intent is read from the same activity whose button
        // was clicked.
        Activity setup = watch.front();
        setup.findViewById(R.id.permissions_error_next_button).performClick();
        Intent opened = shadowOf(setup).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The data must be "package:" followed by this app's package name, which is the form the
        // app-details settings screen expects.
        assertEquals("package:" + Watch.app().getPackageName(), opened.getDataString());
    }
}
