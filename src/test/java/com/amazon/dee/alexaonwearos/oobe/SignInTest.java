/*
 * Runs a fresh install from the app-info screen to the CBL screen, which must show the code from
 * NativeCore and the "amazon.com/code" text with the phone link enabled. Pressing the link must
 * bring up the Bluetooth error screen, since no phone answers. Swiping that screen away must
 * return to the code. Completing sign-in must lead to Terms with that step stored. A Terms screen
 * recreated afterwards must close when an AuthStatus update reports UNRECOVERABLE_ERROR.
 * progress() is the stored-step reader that the other setup tests share.
 */
package com.amazon.dee.alexaonwearos.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.constants.Constants.OOBEProgress;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A fresh install: from the launcher to the sign-in code, then to Terms once the user signs in on the phone. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Watch watch = new Watch();

    @Test
    public void freshLaunchShowsTheCodeAndSigningInLeadsToTerms() {
        watch.launch();
        watch.waitFor(AppInformationFragment.class);
        watch.front().findViewById(R.id.oobe_app_info_screen_finish_button).performClick();
        watch.waitFor(CBLAuthenticationFragment.class);
        // The code is checked for null first, because contains(null) cannot prove the code is on
        // screen.
        watch.waitUntil(() -> NativeCore.code() != null && watch.texts().contains(NativeCore.code()), "the sign-in code");
        assertTrue(watch.texts().toString(), watch.texts().contains("amazon.com/code"));
        assertTrue(watch.front().findViewById(R.id.CBL_phone_deeplink_button).isEnabled());
        // The CBL step must be stored as soon as the code screen shows, before sign-in completes.
        assertEquals(OOBEProgress.OOBE_CBL_AUTHENTICATION_SCREEN.getStepIndex(), progress());

        // no phone answers the deep link, so the Bluetooth error screen shows; swiping it away comes back
        watch.front().findViewById(R.id.CBL_phone_deeplink_button).performClick();
        watch.waitFor("Bluetooth is off");
        // Swiping the error layout away must return to the code screen with the same code still
        // shown, which the next wait confirms.
        watch.swipe(watch.front().findViewById(R.id.fragment_error_swipe));
        watch.waitFor(CBLAuthenticationFragment.class);
        watch.waitUntil(() -> watch.texts().contains(NativeCore.code()), "the sign-in code again");

        NativeCore.completeSignIn();
        watch.waitFor(TermsAndConditionFragment.class);
        assertEquals(OOBEProgress.OOBE_TERMS_AND_CONDITION_SCREEN.getStepIndex(), progress());

        // recreated on Terms, the screen is the one that an unrecoverable auth error signs out and closes
        Activity terms = watch.recreate();
        watch.waitFor(TermsAndConditionFragment.class);
        // The update is sent through NativeCore as a state update named AuthStatus, with a JSON
        // body carrying the state.
        NativeCore.send(NativeCore.stateUpdated("AuthStatus", "{\"state\":\"UNRECOVERABLE_ERROR\"}"));
        watch.waitUntil(terms::isFinishing, "the recreated screen closed");
    }

    /**
     * Reads the stored OOBEProgress step index, and gives -10 when the key is absent.
     */
    static int progress() {
        return Watch.app().getSharedPreferences("AmazonAlexaAppCache", Context.MODE_PRIVATE).getInt("OOBEProgress", -10);
    }
}
