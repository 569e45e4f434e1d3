/*
 * Robolectric shadow of TelephonyManager that defers every listen() call to a later main-looper
 * task, so the first call-state callback arrives only when the main looper is idled.
 */
package com.amazon.dee.alexaonwearos;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Stand-in for the watch's telephony registry where the host (Robolectric) differs from it: the
 * host tells a listener the current call state inside listen() itself, while the device's registry
 * delivers it later on the listener's thread. Here listen() takes effect, and the current state is
 * told, in a later turn of the main looper.
 */
@Implements(TelephonyManager.class)
public class ShadowTelephonyRegistry extends ShadowTelephonyManager {

    @Override
    @Implementation
    protected void listen(PhoneStateListener listener, int flags) {
        // The base listen, which registers the listener and reports the state, runs in the posted
        // task. Calls keep their order, and until the task runs the listener is not registered.
        new Handler(Looper.getMainLooper()).post(() -> super.listen(listener, flags));
    }
}
