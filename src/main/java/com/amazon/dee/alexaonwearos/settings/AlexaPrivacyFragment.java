/*
 * Shows a scrollable screen whose button opens the privacy settings web page for the user's
 * locale. It does this by passing a browsable VIEW intent and the built URL to startRemoteIntent
 * from ProcessIntentResultFragment. The two overrides give the base class this fragment's name and
 * the settings container id, and a swipe-to-dismiss replaces this screen with the settings menu.
 */
package com.amazon.dee.alexaonwearos.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.wear.widget.SwipeDismissFrameLayout;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.utils.ProcessIntentResultFragment;

import java.util.Locale;

public class AlexaPrivacyFragment extends ProcessIntentResultFragment {
    private static final String TAG = AlexaPrivacyFragment.class.getSimpleName();
    private LinearLayout alexaPrivacyDeepLinkButton;
    private ScrollView scrollView;
    private SwipeDismissFrameLayout swipeDismissFrameLayout;

    @Override
    protected String getPrevFragmentName() {
        // Reports this class's own simple name to the base class.
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_alexa_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.settings_alexa_privacy_scrollview);
        swipeDismissFrameLayout = view.findViewById(R.id.alexa_privacy_swipe_dismiss);
        alexaPrivacyDeepLinkButton = view.findViewById(R.id.alexa_privacy_deep_link_button);

        scrollView.requestFocus();

        alexaPrivacyDeepLinkButton.setOnClickListener(v -> openAlexaPrivacyDeepLink());

        swipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                AlexaPrivacyFragment.this.requireActivity().runOnUiThread(() -> {
                    AlexaPrivacyFragment.this.getParentFragmentManager().beginTransaction()
                            .replace(
                                    R.id.settings_fragment_container_view,
                                    SettingsMenuFragment.class, null)
                            .setReorderingAllowed(true)
                            .commit();
                });
            }
        });
    }

    /**
     * Builds the URL from the fixed scheme and www prefix, then a host looked up by locale, then
     * the privacy settings path. For locale en_US the key is "en_US"; a locale missing from
     * LOCALE_TO_ALEXA_WEBSITE gets the fallback host instead.
     */
    private void openAlexaPrivacyDeepLink() {
        String alexaWebsiteLink = "https://www.";
        // get(0) is the first, highest-priority locale in the device's configured list.
        Locale locale = this.getResources().getConfiguration().getLocales().get(0);
        // Locale.toString yields language_COUNTRY such as "fr_FR"; a locale with a script or
        // variant gives a longer string and so falls back unless that exact form is a key.
        alexaWebsiteLink += Constants.LOCALE_TO_ALEXA_WEBSITE.getOrDefault(locale.toString(), "shop.example");
        alexaWebsiteLink += "/alexaprivacysettings";
        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
        deepLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);

        // The intent carries no data URI; the URL goes to startRemoteIntent as a separate
        // argument.
        this.startRemoteIntent(deepLinkIntent, alexaWebsiteLink);
    }

    @Override
    protected int getParentViewId() {
        return R.id.settings_fragment_container_view;
    }
}
