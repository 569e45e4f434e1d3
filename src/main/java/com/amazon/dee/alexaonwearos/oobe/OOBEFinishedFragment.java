/*
 * Records that the setup flow has reached its finished screen as soon as the view exists. Its
 * single button then marks the whole flow as completed and asks the component router to show the
 * idle screen. Both writes go through Utils.updateOOBECache, which keeps the stored progress
 * current.
 */
package com.amazon.dee.alexaonwearos.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.utils.Utils;

public class OOBEFinishedFragment extends Fragment {

    private static final String TAG = OOBEFinishedFragment.class.getSimpleName();
    private TextView oobeFinishedButton;
    private ScrollView scrollView;
    /**
     * Taken from the shared router instance when the fragment is constructed, so it is ready
     * before any click.
     */
    private ComponentRouter componentRouter = ComponentRouter.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_oobe_finished_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG,"OOBE Finished fragment created");
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_FINISHED_SCREEN);
        oobeFinishedButton = view.findViewById(R.id.oobe_finished_button);
        scrollView = view.findViewById(R.id.oobe_finished_scrollview);
        // Focus goes to the scroll view rather than the button, so input first scrolls the
        // finished text.
        scrollView.requestFocus();
        oobeFinishedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress is stored before the router event fires, so anything that reacts to the
                // idle-screen event already sees the completed step.
                Utils.updateOOBECache(Constants.OOBEProgress.OOBE_COMPLETED);
                componentRouter.trigger("InteractionEvent:Show Idle Screen");
            }
        });
    }
}
