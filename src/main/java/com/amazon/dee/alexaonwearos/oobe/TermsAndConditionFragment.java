/*
 * Shows the onboarding terms screen: three paragraphs from string resources, each with one or two
 * phrases turned into blue clickable links. Two buttons lead on to CBLSuccessfulFragment or to
 * DeclineTermsConfirmFragment. Tapping a link maps its identifier to a help path and prefixes it
 * with a site chosen from the device locale. The URL is then handed to startRemoteIntent from
 * ProcessIntentResultFragment. The base class also gets this class's TAG and the onboarding
 * container id through two overrides.
 */
package com.amazon.dee.alexaonwearos.oobe;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.ProcessIntentResultFragment;
import com.amazon.dee.alexaonwearos.utils.Utils;

import java.util.Locale;

/**
 * This class adds Terms and Condition text body and adds appropriate links to the text.
 */
public class TermsAndConditionFragment extends ProcessIntentResultFragment {
    private static final String TAG = TermsAndConditionFragment.class.getSimpleName();

    private ScrollView scrollView;
    private TextView nextButton;
    private TextView declineButton;

    @Override
    protected String getPrevFragmentName() {
        // TAG doubles as the name reported to the base class.
        return TAG;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_oobe_terms_and_condition_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG, "CBL Terms and Condition fragment created");
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_TERMS_AND_CONDITION_SCREEN);

        scrollView = view.findViewById(R.id.terms_and_condition_scrollview);
        scrollView.requestFocus();

        nextButton = view.findViewById(R.id.oobe_terms_and_condition_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting replaces this screen in the shared container. State loss is allowed,
                // so a tap after state is saved does not throw.
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.oobe_fragment_container_view, CBLSuccessfulFragment.class, null)
                        .setReorderingAllowed(true)
                        .commitAllowingStateLoss();
            }
        });

        declineButton = view.findViewById(R.id.oobe_terms_and_condition_decline_button);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.oobe_fragment_container_view, DeclineTermsConfirmFragment.class, null)
                        .setReorderingAllowed(true)
                        .commitAllowingStateLoss();
            }
        });

        // Set the text and deeplinks
        TextView paraText1 = view.findViewById(R.id.termsAndConditionTextView1);
        setDeepLinks(view, paraText1,
                R.string.terms_and_condition_body1,
                new int[]{R.string.terms_and_condition_deep_link_text_1},
                new String[]{"PrivacyLink"});

        TextView paraText2 = view.findViewById(R.id.termsAndConditionTextView2);
        setDeepLinks(view, paraText2,
                R.string.terms_and_condition_body2,
                new int[]{R.string.terms_and_condition_deep_link_text_2},
                new String[]{"AlexaFAQ"});

        TextView paraText3 = view.findViewById(R.id.termsAndConditionTextView3);
        // The third paragraph has two links, and each link text is paired by position with the
        // identifier at the same index.
        setDeepLinks(view, paraText3,
                R.string.terms_and_condition_body3,
                new int[]{R.string.terms_and_condition_deep_link_text_3_1, R.string.terms_and_condition_deep_link_text_3_2},
                new String[]{"TermsOfUse", "AllTerms"});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the keep-screen-on flag on the host window, so from this screen on the display
        // may time out normally.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getParentViewId() {
        // This is the same container the screen transitions replace into.
        return R.id.oobe_fragment_container_view;
    }

    /**
     * This API takes in the string and list of deeplink Strings and replaces the strings with clickable links in the
     * input string, using the deeplink identifier provided in input parameters.
     * @param paragraphText The text view that shows the string
     * @param stringResourceId The string Resource ID
     * @param linkTextResourceIds List of Link texts to be replaced in the string
     * @param linkIdentifier Identifier to be used for deeplink
     */
    private void setDeepLinks(View view, TextView paragraphText, @StringRes int stringResourceId,
                              int[] linkTextResourceIds, final String[] linkIdentifier) {
        // Spans go on the original-case text, while positions are found in a lowercased copy, so
        // matching ignores case. Example: body "Read the Privacy Notice" with link text "privacy
        // notice" gives start 9 and end 23.
        Spannable spannableString = new SpannableString(getResources().getString(stringResourceId));

        String text = getResources().getString(stringResourceId).toLowerCase(Locale.ROOT);

        // The loop length comes from linkIdentifier, so linkTextResourceIds must hold at least as
        // many entries, paired by index.
        for (int i=0; i<linkIdentifier.length; i++) {
            // This is a final copy of the index for the anonymous span to capture.
            final int value = i;
            String linkText = getResources().getString(linkTextResourceIds[i]).toLowerCase(Locale.ROOT);
            // indexOf finds only the first occurrence, so a phrase that appears twice is linked
            // once.
            int startValue = text.indexOf(linkText);
            // If the phrase is missing, indexOf returns -1 and setSpan throws. The catch logs it,
            // and the paragraph is shown with that phrase as plain text.
            try {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openDeeplink(linkIdentifier[value]);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.colorPrimaryBlue));
                        ds.setUnderlineText(false);
                    }
                }, startValue, startValue + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                Log.error(TAG, "Exception occurred while formatting the link " + linkText + ": " + e);
            }
        }

        // LinkMovementMethod is what makes ClickableSpans respond to taps. Without it the text
        // would be colored but not clickable.
        paragraphText.setMovementMethod(LinkMovementMethod.getInstance());
        paragraphText.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * This API opens the deeplink using web browser based on the link identifier string
     */
    private void openDeeplink(String link) {
        // Locale.toString yields forms such as en_US, and that string is the key looked up in
        // LOCALE_TO_ALEXA_WEBSITE.
        String languageTag = getResources().getConfiguration().getLocales().get(0).toString();
        String linktoOpen = "";
        // An identifier that matches no case leaves the path empty, so the site root is opened.
        switch (link) {
            case "PrivacyLink":
                linktoOpen = "/help/AlexaPrivacy";
                break;
            case "AlexaFAQ":
                linktoOpen = "/gp/help/customer/display.html?nodeId=201602230";
                break;
            case "TermsOfUse":
                linktoOpen = "/gp/help/customer/display.html?nodeId=201809740";
                break;
            case "AllTerms":
                linktoOpen = "/gp/help/customer/display.html?nodeId=201566380";
                break;
        }
        // A locale missing from the map falls back to the default domain given here, and the
        // chosen path is appended after it.
        String termsAndConditionLinkAlexaWebsite = "https://www." +
                Constants.LOCALE_TO_ALEXA_WEBSITE.getOrDefault(languageTag, "amazon.com") + linktoOpen;
        // The intent holds only the action and the category; the URL is passed separately to
        // startRemoteIntent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        startRemoteIntent(intent, termsAndConditionLinkAlexaWebsite);
    }
}
