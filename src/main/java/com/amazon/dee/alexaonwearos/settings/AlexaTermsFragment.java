/*
 * Shows a scrollable screen whose deep link button builds a locale-specific help page URL. The
 * button passes that URL, with a browsable VIEW intent, to startRemoteIntent from
 * ProcessIntentResultFragment. The overrides give the base class this fragment's name and the
 * settings container id, and a swipe-to-dismiss swaps in the settings menu.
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

public class AlexaTermsFragment extends ProcessIntentResultFragment {
    private static final String TAG = AlexaTermsFragment.class.getSimpleName();
    private LinearLayout alexaTermsDeepLinkButton;
    private ScrollView scrollView;
    private SwipeDismissFrameLayout swipeDismissFrameLayout;

    @Override
    protected String getPrevFragmentName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_alexa_terms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.settings_alexa_terms_scrollview);
        swipeDismissFrameLayout = view.findViewById(R.id.alexa_terms_swipe_dismiss);
        alexaTermsDeepLinkButton = view.findViewById(R.id.alexa_terms_deep_link);

        scrollView.requestFocus();

        alexaTermsDeepLinkButton.setOnClickListener(v -> openAlexaTermsDeepLink());

        swipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                AlexaTermsFragment.this.requireActivity().runOnUiThread(() -> {
                    AlexaTermsFragment.this.getParentFragmentManager().beginTransaction()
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
     * Joins the scheme and www prefix, the host mapped from the current locale, and a fixed help
     * page path with its query string. With locale de_DE the map key is "de_DE"; a locale absent
     * from the map uses the fallback host, and the path is appended either way.
     */
    private void openAlexaTermsDeepLink() {
        String alexaWebsiteLink = "https://www.";
        // Uses the first locale of the configuration's ordered list.
        Locale locale = this.getResources().getConfiguration().getLocales().get(0);
        alexaWebsiteLink += Constants.LOCALE_TO_ALEXA_WEBSITE.getOrDefault(locale.toString(), "shop.example");
        alexaWebsiteLink += "/gp/help/customer/display.html?nodeId=201566380";
        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
        deepLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);

        // The URL is handed over separately; the intent itself has only the action and the
        // browsable category.
        this.startRemoteIntent(deepLinkIntent, alexaWebsiteLink);
    }

    @Override
    protected int getParentViewId() {
        // Same container id that the swipe handler replaces into.
        return R.id.settings_fragment_container_view;
    }
}
