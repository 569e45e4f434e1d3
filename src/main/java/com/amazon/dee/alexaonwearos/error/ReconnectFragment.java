/*
 * Shows a reconnect screen that, once the user starts a swipe-to-dismiss, replaces itself in the
 * main fragment container with a new IdleStateFragment. It keeps the activity's screen on while
 * resumed. Unlike the other error screens it reads no arguments and listens to no router events.
 */
package com.amazon.dee.alexaonwearos.error;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;

public class ReconnectFragment extends Fragment {

    private static final String TAG = ReconnectFragment.class.getSimpleName();
    private SwipeDismissFrameLayout reconnectSwipeDismissFrameLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "In onCreate");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reconnect, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.debug(TAG, "In onResume");
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG, "In onViewCreated");

        reconnectSwipeDismissFrameLayout = view.findViewById(R.id.fragment_reconnect_swipe);
        // The callback fires when the swipe starts, so the idle screen replaces this one before
        // the dismiss gesture finishes.
        reconnectSwipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                // runOnUiThread runs the transaction at once on the main thread and posts it
                // otherwise; replacing by class lets the fragment manager create the
                // IdleStateFragment, and the fixed container only removes this screen if it is
                // hosted there.
                requireActivity().runOnUiThread(() -> getParentFragmentManager().beginTransaction()
                        .replace(R.id.main_fragment_container_view, IdleStateFragment.class, null)
                        .setReorderingAllowed(true)
                        .commit());
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "In onDestroy");
    }



}
