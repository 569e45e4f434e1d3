/*
 * Registers a connected, smartphone-class Bluetooth device with the shadow adapter, then asks
 * AppLaunchDAL to launch the DIALER target twice. While connected, CallingActivity starts, passes
 * on an ACTION_CALL tel: intent and finishes. Once disconnected, CallingActivity stays up with the
 * Bluetooth error until its troubleshoot button closes it.
 */
package com.amazon.dee.alexaonwearos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import com.amazon.dee.alexaonwearos.dalandroidimplementation.AppLaunchDAL;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The service asks the app to call a number through the phone. */
@RunWith(RobolectricTestRunner.class)
public class CallingTest {

    private final Watch watch = new Watch();

    @Test
    public void dialerCallsThroughThePhoneOrShowsTheBluetoothError() {
        Watch.finishSetup();
        // the phone is paired and connected over Bluetooth
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // BluetoothClass has no public constructor, so it is built by reflection to give the
        // device a smartphone class.
        shadowOf(phone).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.PHONE_SMART)));
        shadowOf(phone).setConnected(true);
        // The adapter reports its bonded devices, so the phone is set there as the only one.
        shadowOf(Watch.app().getSystemService(BluetoothManager.class).getAdapter()).setBondedDevices(Collections.singleton(phone));
        watch.launch();
        watch.waitFor(IdleStateFragment.class);

        assertTrue(AppLaunchDAL.getInstance().launchTarget("DIALER", "+15551234567"));
        // Robolectric records started activities instead of running them, so the test takes the
        // recorded intent and builds CallingActivity from it itself.
        Intent calling = shadowOf(Watch.app()).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), calling.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(CallingActivity.class, calling).setup().get();
        // The next recorded start is the call that the activity passed on; reading it removes it
        // from the queue.
        Intent call = shadowOf(Watch.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15551234567", call.getDataString());
        // Having passed the call on, the activity finishes without showing a screen of its own.
        assertTrue(activity.isFinishing());

        // the phone is out of reach
        shadowOf(phone).setConnected(false);
        // The launch still reports success; the failure shows only as the error screen.
        assertTrue(AppLaunchDAL.getInstance().launchTarget("DIALER", "+15551234567"));
        watch.waitFor("Alexa can't reach your phone. Keep your phone nearby and connected to your watch over Bluetooth.");
        Activity error = watch.front();
        assertTrue(error instanceof CallingActivity);
        // The troubleshoot button is the way out of the error screen and closes the activity.
        error.findViewById(R.id.troubleshoot_connectivity_page_button).performClick();
        assertTrue(error.isFinishing());
    }
}
