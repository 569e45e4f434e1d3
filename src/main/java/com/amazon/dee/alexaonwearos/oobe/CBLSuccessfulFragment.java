/*
 * Confirmation screen that records its OOBE progress step, gives its scroll view focus and, when
 * the next button is pressed, replaces itself in the OOBE container with
 * PermissionInformationFragment. Views are looked up in onViewCreated, after onCreateView has
 * inflated the layout.
 */
package com.amazon.dee.alexaonwearos.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.Utils;

public class CBLSuccessfulFragment extends Fragment {

    private static final String TAG = CBLSuccessfulFragment.class.getSimpleName();
    private ScrollView scrollView;
    private TextView nextButton;
    public CBLSuccessfulFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the view to the container.
        return inflater.inflate(R.layout.fragment_oobe_cbl_successful_screen, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.debug(TAG, "CBL Success fragment created");
        // Written on each view creation, so rebuilding the view records this step again.
        Utils.updateOOBECache(Constants.OOBEProgress.OOBE_CBL_SUCCESSFUL_SCREEN);
        scrollView = view.findViewById(R.id.cbl_successful_scrollview);
        scrollView.requestFocus();
        nextButton = view.findViewById(R.id.oobe_cbl_successful_next_button);
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment manager builds PermissionInformationFragment from its class
                        // with null arguments; commitAllowingStateLoss lets the replacement happen
                        // even after state is saved.
                        getParentFragmentManager().beginTransaction()
                                .replace(R.id.oobe_fragment_container_view, PermissionInformationFragment.class, null)
                                .setReorderingAllowed(true)
                                .commitAllowingStateLoss();
                    }
                }
        );
    }

}
