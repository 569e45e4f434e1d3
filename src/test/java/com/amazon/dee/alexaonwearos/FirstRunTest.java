/*
 * Launches the app with setup not finished and checks that it lands on the app information step.
 * This holds both when the app stays in front and when it is sent home during the logo and brought
 * back.
 */
package com.amazon.dee.alexaonwearos;

import static org.junit.Assert.assertTrue;

import com.amazon.dee.alexaonwearos.oobe.OOBEActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final Watch watch = new Watch();

    @Test
    public void launchOnAFreshInstallShowsTheAppInformationStep() {
        watch.launch();
        // Three seconds of run time let the logo pass before the screen is checked.
        watch.run(Duration.ofSeconds(3));

        assertTrue(watch.front() instanceof OOBEActivity);
        assertTrue(watch.texts().toString(), watch.texts().contains("Get started"));
    }

    @Test
    public void theAppInformationStepWaitsForTheUserToComeBack() {
        watch.launch();
        // the screen turns off while the logo shows
        watch.home();
        watch.run(Duration.ofSeconds(3));
        // After returning, the step must still appear, not be skipped while the app was away.
        watch.back();
        watch.waitFor("Get started");
    }
}
