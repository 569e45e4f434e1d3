/*
 * Shows the device serial number and the app's software version in a scrollable screen, and
 * returns to the settings menu as soon as the user starts a swipe-to-dismiss. Both values are read
 * from the DeviceInfoDAL singleton each time the view is created.
 */
package com.amazon.dee.alexaonwearos.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.DeviceInfoDAL;

public class AboutScreenFragment extends Fragment {

    private SharedPreferences sharedPreferences;
    private ScrollView scrollView;
    private Vibrator vibrator;
    private Switch hapticSwitch;
    private SwipeDismissFrameLayout swipeDismissFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_about_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.settings_about_screen_scrollview);
        swipeDismissFrameLayout = view.findViewById(R.id.about_screen_swipe_dismiss);

        // Focus goes to the scroll view so that input sent to the focused view, such as rotary
        // scrolling, moves this screen.
        scrollView.requestFocus();

        TextView deviceSerialNumberTextView = view.findViewById(R.id.settings_device_serial_number_Textview);
        TextView appVersionTextView = view.findViewById(R.id.settings_app_version_Textview);

        deviceSerialNumberTextView.setText(DeviceInfoDAL.getInstance().getSerialNumberValue());
        appVersionTextView.setText(DeviceInfoDAL.getInstance().getSoftwareVersion());

        // Navigation happens when the swipe starts, not when it completes, by replacing this
        // fragment with a new SettingsMenuFragment in the settings container.
        swipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                // runOnUiThread runs the lambda at once if called on the main thread, otherwise
                // posts it there.
                AboutScreenFragment.this.requireActivity().runOnUiThread(() -> {
                    AboutScreenFragment.this.getParentFragmentManager().beginTransaction()
                            .replace(
                                    R.id.settings_fragment_container_view,
                                    SettingsMenuFragment.class, null)
                            .setReorderingAllowed(true)
                            .commit();
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
