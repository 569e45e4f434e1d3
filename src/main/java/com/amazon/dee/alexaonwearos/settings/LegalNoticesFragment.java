/*
 * Shows a scrollable screen with a button that opens one fixed help page URL, with no locale
 * lookup. The button hands a browsable VIEW intent and the URL to startRemoteIntent from
 * ProcessIntentResultFragment. A swipe-to-dismiss returns to the settings menu in the shared
 * settings container.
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
import com.amazon.dee.alexaonwearos.utils.ProcessIntentResultFragment;

import lombok.NonNull;

public class LegalNoticesFragment extends ProcessIntentResultFragment {
    private static final String TAG = LegalNoticesFragment.class.getSimpleName();
    private LinearLayout legalNoticesDeepLinkButton;
    private ScrollView scrollView;
    private SwipeDismissFrameLayout swipeDismissFrameLayout;

    @Override
    protected String getPrevFragmentName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is discarded; this fragment's own layout is inflated
        // and returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_legal_notices, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.settings_legal_notices_scrollview);
        swipeDismissFrameLayout = view.findViewById(R.id.legal_notices_swipe_dismiss);
        legalNoticesDeepLinkButton = view.findViewById(R.id.alexa_legal_notices_deep_link);

        scrollView.requestFocus();

        legalNoticesDeepLinkButton.setOnClickListener(v -> openLegalNoticesDeepLink());

        swipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                LegalNoticesFragment.this.requireActivity().runOnUiThread(() -> {
                    LegalNoticesFragment.this.getParentFragmentManager().beginTransaction()
                            .replace(
                                    R.id.settings_fragment_container_view,
                                    SettingsMenuFragment.class, null)
                            .setReorderingAllowed(true)
                            .commit();
                });
            }
        });

    }

    private void openLegalNoticesDeepLink() {
        // The same URL is used for every locale, unlike the privacy and terms screens, which look
        // up the host by locale.
        String alexaWebsiteLink = "https://www.shop.example/gp/help/customer/display.html?ref_=hp_left_v4_" +
                "sib&nodeId=G201625500";
        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
        deepLinkIntent.addCategory(Intent.CATEGORY_BROWSABLE);

        this.startRemoteIntent(deepLinkIntent, alexaWebsiteLink);
    }

    @Override
    protected int getParentViewId() {
        // Matches the container id the swipe handler replaces into.
        return R.id.settings_fragment_container_view;
    }
}
