/*
 * Shows the OOBE screen explaining the app's permissions and records it as the current progress
 * step. Inside the contacts text, a "learn more" phrase becomes a tappable link. It opens a help
 * page whose domain is chosen from the device's first locale, via startRemoteIntent inherited from
 * ProcessIntentResultFragment. The continue button replaces this screen with the audio permission
 * request. getPrevFragmentName and getParentViewId give the base class this screen's tag and the
 * OOBE container id.
 */
package com.amazon.dee.alexaonwearos.oobe;

import android.content.Intent;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.ProcessIntentResultFragment;
import com.amazon.dee.alexaonwearos.utils.Utils;

import java.util.Locale;

public class PermissionInformationFragment extends ProcessIntentResultFragment {

    private static final String TAG = PermissionInformationFragment.class.getSimpleName();
    private TextView continueButton;
    private TextView contactsTextview;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_oobe_permission_information_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG, "Permission information screen fragment created");
        // Stored as soon as the view exists, so a restarted OOBEActivity reopens this screen.
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_PERMISSION_INFO_SCREEN);
        scrollView = view.findViewById(R.id.permission_info_scrollview);
        scrollView.requestFocus();
        contactsTextview = view.findViewById(R.id.permission_info_contacts_info);
        setDeepLinks(contactsTextview, R.string.permission_info_screen_contacts_body, R.string.permission_info_screen_learn_more, getLocaleBasedLinkURL());
        continueButton = view.findViewById(R.id.oobe_permission_continue_button);

        // The replace uses no back stack, so going back does not return here.
        continueButton.setOnClickListener(view1 -> getParentFragmentManager()
                .beginTransaction()
                .replace(R.id.oobe_fragment_container_view,
                        RecordAudioPermissionRequestFragment.class, null)
                .setReorderingAllowed(true)
                .commitAllowingStateLoss());
    }
    /**
     * Makes the first case-insensitive occurrence of deepLinkText inside completeText clickable.
     * Both strings are lowercased with Locale.ROOT only for the search, and the span goes on the
     * original-case text. Example: text "Tap Learn more for details" and link "learn more" give
     * index 4, so the span covers 4 to 14.
     */
    private void setDeepLinks(TextView deepLinksTextView, int completeText, int deepLinkText, String url) {
        Spannable spannable = new SpannableString(getResources().getString(completeText));
        String textString = getResources().getString(completeText).toLowerCase(Locale.ROOT);
        String linkString = getResources().getString(deepLinkText).toLowerCase(Locale.ROOT);
        // indexOf returns -1 when the link phrase is missing from the text.
        final int startIndexOfLink = textString.indexOf(linkString);
        try {
            // A -1 start makes setSpan throw. The catch logs it, and the text is then shown
            // without any link.
            spannable.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            openDeeplink(url);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // The link is drawn in the primary blue without an underline,
                            // replacing the default link styling.
                            ds.setColor(
                                    getResources().getColor(R.color.colorPrimaryBlue));
                            ds.setUnderlineText(false);
                        }
                    },
                    startIndexOfLink,
                    startIndexOfLink + linkString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
            Log.error(TAG, "Exception occurred while formatting the link " + linkString + ": " + e);
        }
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        deepLinksTextView.setMovementMethod(LinkMovementMethod.getInstance());
        deepLinksTextView.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private void openDeeplink(String uri) {
        // ACTION_VIEW with the BROWSABLE category lets the URL open in a browser. The base class's
        // startRemoteIntent receives the intent and URL.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startRemoteIntent(intent, uri);
    }

    @Override
    protected String getPrevFragmentName() {
        return TAG;
    }

    private String getLocaleBasedLinkURL() {
        LocaleList deviceLocales = getResources().getConfiguration().getLocales();
        // The primary locale's toString form, for example "de_DE", is the key into
        // Constants.LOCALE_TO_ALEXA_WEBSITE. Tags missing from the map fall back to the default
        // domain.
        String localeTag = deviceLocales.get(0).toString();
        // Get Alexa website domain based on device locale.
        String alexaWebsiteDomain = Constants.LOCALE_TO_ALEXA_WEBSITE.getOrDefault(localeTag,
                "amazon.com");
        // Generate Alexa website URL.
        return "https://www." + alexaWebsiteDomain +
                "/gp/help/customer/display.html?ref_=hp_left_v4_sib&nodeId=G201602230";
    }

    @Override
    protected int getParentViewId() {
        return R.id.oobe_fragment_container_view;
    }
}
