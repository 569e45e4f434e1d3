/*
 * Waiting screen that moves on to TermsAndConditionFragment once a "CBLStatusUpdate" event is
 * triggered on ComponentRouter. On view creation it registers the listener and starts a thread
 * that sleeps for ACL_CONNECTED_MAX_WAIT_TIME and then reports "networkAvailable" to
 * DeviceInfoDAL. updateOOBE interrupts that thread, so an update that arrives before the wait ends
 * skips the notification. The listener is removed in onDestroyView.
 */
package com.amazon.dee.alexaonwearos.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.dalandroidimplementation.DeviceInfoDAL;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.Utils;

public class CBLLoadingFragment extends Fragment {
    private static final String TAG = CBLLoadingFragment.class.getSimpleName();

    private ScrollView scrollView;
    /**
     * Started in onViewCreated and interrupted in updateOOBE, so the status listener can cut the
     * wait short.
     */
    private Thread reconnectThread;
    // Registered when the view is created, removed when it is destroyed.
    private ComponentListener cblStatusUpdateListener;
    public CBLLoadingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_oobe_cbl_loading_screen, container,false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG, "CBL Loading screen fragment created");
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_CBL_LOADING_SCREEN);
        scrollView = view.findViewById(R.id.loading_screen_scrollView);
        scrollView.requestFocus();
        cblStatusUpdateListener = new ComponentListener
                (o -> updateOOBE());
        ComponentRouter.getInstance().listenTo("CBLStatusUpdate",cblStatusUpdateListener);
        // Force a reconnection if no status update arrives within 15 seconds
        reconnectThread = new Thread(() -> {
            try {
                // An interrupt during this sleep throws InterruptedException and skips the
                // notification; it runs only when the full wait passes uninterrupted.
                Thread.sleep(Constants.ACL_CONNECTED_MAX_WAIT_TIME);
                DeviceInfoDAL.getInstance().notifyNetworkConnectionChange("networkAvailable");
                Log.debug(TAG, "Forced Reconnection");
            } catch (InterruptedException e) {
                Log.warn(TAG, "Received ACL_CLIENT_REQUEST  on time so interrupting thread");
            }
        });
        reconnectThread.start();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ComponentRouter.getInstance().stopListening("CBLStatusUpdate", cblStatusUpdateListener);
    }
    
    public void updateOOBE() {
        // Interrupting a thread that has already finished has no effect, so a late update just
        // switches screens.
        reconnectThread.interrupt();
        // Runs on whichever thread triggered the event; commitAllowingStateLoss still commits if
        // state has already been saved.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.oobe_fragment_container_view, TermsAndConditionFragment.class, null)
                .setReorderingAllowed(true)
                .commitAllowingStateLoss();
    }
}
