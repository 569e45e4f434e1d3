/*
 * Completes setup and opens Settings from Idle. The Terms, Privacy and Legal notices pages are
 * each opened, and each one's link button must bring up the Bluetooth error screen. Swiping back
 * returns to the page and then to the menu, and Terms also walks Help, then troubleshooting, then
 * back. About must show the serial that EncryptedStorage holds, 32 characters long, along with the
 * version text. openLinkOf and backTo hold the click, swipe and wait steps that all three pages
 * repeat.
 */
package com.amazon.dee.alexaonwearos.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.error.ErrorFragment;
import com.amazon.dee.alexaonwearos.error.TroubleshootConnectivityFragment;
import com.amazon.dee.alexaonwearos.utils.EncryptedStorage;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Settings, Terms / Privacy / Legal notices: each page's button opens its link on the phone; no phone answers here,
 * so the Bluetooth error screen shows (its Help opens the troubleshooting page). About shows serial and version.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private final Watch watch = new Watch();

    @Test
    public void pagesOpenTheirLinksOnThePhoneAndAboutShowsSerialAndVersion() {
        Watch.finishSetup();
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        watch.front().findViewById(R.id.settings_button).performClick();
        watch.waitFor(SettingsMenuFragment.class);

        // Terms: the link fails to reach a phone -> Bluetooth error -> Help -> troubleshooting, and back
        openLinkOf(R.id.settings_alexa_terms, AlexaTermsFragment.class, R.id.alexa_terms_deep_link);
        // Help on the Bluetooth error screen opens the troubleshooting page, which must show the
        // "Check Bluetooth" text.
        watch.front().findViewById(R.id.troubleshoot_connectivity_page_button).performClick();
        watch.waitFor(TroubleshootConnectivityFragment.class);
        watch.waitFor("Check Bluetooth");
        // Swiping troubleshooting away must return to the Bluetooth error screen, not to the Terms
        // page; two further swipes then go back to Terms and to the menu.
        watch.swipe(watch.front().findViewById(R.id.fragment_connectivity_swipe));
        watch.waitFor("Bluetooth is off");
        backTo(R.id.fragment_error_swipe, AlexaTermsFragment.class);
        backTo(R.id.alexa_terms_swipe_dismiss, SettingsMenuFragment.class);

        openLinkOf(R.id.settings_alexa_privacy, AlexaPrivacyFragment.class, R.id.alexa_privacy_deep_link_button);
        backTo(R.id.fragment_error_swipe, AlexaPrivacyFragment.class);
        backTo(R.id.alexa_privacy_swipe_dismiss, SettingsMenuFragment.class);

        openLinkOf(R.id.settings_legal_notices, LegalNoticesFragment.class, R.id.alexa_legal_notices_deep_link);
        backTo(R.id.fragment_error_swipe, LegalNoticesFragment.class);
        backTo(R.id.legal_notices_swipe_dismiss, SettingsMenuFragment.class);

        watch.front().findViewById(R.id.settings_about_screen).performClick();
        watch.waitFor(AboutScreenFragment.class);
        String serial = ((TextView) watch.front().findViewById(R.id.settings_device_serial_number_Textview)).getText().toString();
        List<String> texts = watch.texts();
        // The displayed serial must equal the value stored under "serial", which ties the About
        // screen to EncryptedStorage and not to any other source.
        assertEquals(EncryptedStorage.getInstance().read("serial"), serial);
        assertEquals(32, serial.length());
        // Both texts must appear among the screen's visible texts; the list is used as the failure
        // message to help diagnosis.
        assertTrue(texts.toString(), texts.contains(serial) && texts.contains("2.0.1952.0"));
    }

    /**
     * Opens a settings row, waits for its page, and presses its link button. It then waits for the
     * error screen and for the Bluetooth text, since no phone answers.
     */
    private void openLinkOf(int row, Class<? extends androidx.fragment.app.Fragment> page, int link) {
        watch.front().findViewById(row).performClick();
        watch.waitFor(page);
        watch.front().findViewById(link).performClick();
        watch.waitFor(ErrorFragment.class);
        watch.waitFor("Bluetooth is off");
    }

    /**
     * Swipes the given layout away and waits until the previous fragment is in front.
     */
    private void backTo(int swipeLayout, Class<? extends androidx.fragment.app.Fragment> previous) {
        watch.swipe(watch.front().findViewById(swipeLayout));
        watch.waitFor(previous);
    }
}
