/*
 * With the native core unreachable, a press on the idle screen shows the connecting screen without
 * sending a press, and eleven seconds later the internet error screen. It then checks that an
 * internet-disconnected event raised while the app is in the background still shows the error
 * screen once the app returns.
 */
package com.amazon.dee.alexaonwearos;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.dee.alexaonwearos.alexa.AlexaState;
import com.amazon.dee.alexaonwearos.connectivity.DeviceNetworkMonitor;
import com.amazon.dee.alexaonwearos.utils.Utils;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A press while the voice service can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    private final Watch watch = new Watch();

    @Test
    public void pressWhileNotConnectedShowsTheReconnectThenTheInternetErrorScreen() {
        Watch.finishSetup();
        NativeCore.reachable = false;
        watch.launch();
        watch.waitFor(IdleStateFragment.class);

        watch.front().findViewById(R.id.main_alexa_button).performClick();
        watch.waitFor("Connecting to Alexa…");
        // The press is held back while not connected, so none reaches the core.
        assertTrue(NativeCore.pressActions.isEmpty());

        // Eleven seconds of run time let the connecting screen give up.
        watch.run(Duration.ofSeconds(11));
        watch.waitFor("No internet connection");

        // swiped away, then told again while the app is away: the error screen is there when it comes back
        watch.swipe(watch.front().findViewById(R.id.fragment_error_swipe));
        watch.waitFor(IdleStateFragment.class);
        // After the swipe the idle screen shows, but the state is not yet Idle.
        assertNotEquals(AlexaState.Idle, Utils.getCurrentAlexaState());
        watch.home();
        // leaving cancels the interaction, and the core's IDLE answer shows the idle screen: that comes first
        watch.waitUntil(() -> Utils.getCurrentAlexaState() == AlexaState.Idle, "the core's IDLE after the cancel");
        // Raised while the app is away and only after the Idle state has settled, so that later
        // state does not hide the error.
        DeviceNetworkMonitor.getInstance().triggerOnInternetDisconnected();
        watch.back();
        watch.waitFor("No internet connection");
    }
}
