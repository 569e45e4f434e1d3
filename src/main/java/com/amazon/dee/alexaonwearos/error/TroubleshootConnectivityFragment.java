/*
 * Shows troubleshooting steps for a Bluetooth or Internet problem in a scrolling page and goes
 * back to ErrorFragment when swiped. It reads the bundle ErrorFragment passes: "screenType"
 * chooses which step layout is inflated into the insert point, and "parentId" names the container
 * to swap into. For Internet problems it also listens for the router's "xAppRunnerConnected" event
 * and then moves to the idle or education screen, removing the listener in onDestroyView. A swipe
 * rebuilds ErrorFragment with the unchanged bundle, so the user returns to the same error screen.
 */
package com.amazon.dee.alexaonwearos.error;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.Utils;

public class TroubleshootConnectivityFragment extends Fragment {

    private static final String TAG = TroubleshootConnectivityFragment.class.getSimpleName();
    private SwipeDismissFrameLayout connectivitySwipeDismissFrameLayout;
    private ScrollView connectivityScrollview;
    private ComponentRouter componentRouter = ComponentRouter.getInstance();
    private View troubleshootView;
    private ComponentListener xAppRunnerListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "In onCreate");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_troubleshoot_connectivity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.debug(TAG, "onViewCreated");

        // The listener is created for every type but registered only in the Internet branch below.
        xAppRunnerListener = new ComponentListener(event -> triggerIdleStateOrEducationEvent());

        // The bundle must be set: getArguments can return null, which would fail on the next line.
        Bundle errorBundle = getArguments();
        String troubleshootType = errorBundle.getString("screenType");


        int parentId = errorBundle.getInt("parentId");
        final LayoutInflater layoutInflater = getLayoutInflater();

        // A null type throws here, and any type other than these two leaves troubleshootView null
        // before it is passed to addView.
        if (troubleshootType.equals("Bluetooth")) {
            // With a null root the inflated view's own layout_ attributes are not applied, so
            // addView gives it default layout params.
            troubleshootView = layoutInflater.inflate(R.layout.view_bluetooth_troubleshoot, null);
        } else if (troubleshootType.equals("Internet")) {
            troubleshootView = layoutInflater.inflate(R.layout.view_alexa_troubleshoot, null);
            componentRouter.listenTo("xAppRunnerConnected", xAppRunnerListener);
        }

        ViewGroup insertPoint = view.findViewById(R.id.troubleshoot_connectivity_insert_point);
        // Index 0 places the steps ahead of any children the insert point already has.
        insertPoint.addView(troubleshootView, 0);
        connectivityScrollview = view.findViewById(R.id.connectivity_scrollview);
        // Focus goes to the scroll view so key and rotary input scroll the steps.
        connectivityScrollview.requestFocus();




        connectivitySwipeDismissFrameLayout = view.findViewById(R.id.fragment_connectivity_swipe);
        connectivitySwipeDismissFrameLayout.setSwipeable(true);
        connectivitySwipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                // getActivity is null once the fragment is detached, so this relies on the swipe
                // arriving while attached.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replacing by class with errorBundle makes the fragment manager create
                        // ErrorFragment with that bundle as its arguments, rebuilding the same
                        // error screen.
                        getParentFragmentManager().beginTransaction()
                                .replace(parentId, ErrorFragment.class, errorBundle)
                                .setReorderingAllowed(true)
                                .commit();
                    }
                });
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.debug(TAG, "In onDestroyView: Removing xAppRunner update listener");
        // Runs for both types, though only the Internet type registered the listener.
        componentRouter.stopListening("xAppRunnerConnected", xAppRunnerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "In onDestroy");
    }

    /**
     * Chooses the idle screen once OOBE has finished and the OOBE education screen otherwise.
     */
    private void triggerIdleStateOrEducationEvent() {
        Log.debug(TAG, "xAppRunner connected");
        if (Utils.oobeCompleted()) {
            componentRouter.trigger("InteractionEvent:Show Idle Screen");
        } else {
            componentRouter.trigger("ShowOOBEEducationScreen");
        }
    }
}
