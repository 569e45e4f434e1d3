package com.amazon.dee.alexaonwearos.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.logging.Log;

/**
 * This is the Fragment class for CaptionFragment.
 * Whenever a captionPayload is received, it is rendered on the utterance text view.
 */
public class CaptionFragment extends Fragment {
    private static final String TAG = CaptionFragment.class.getSimpleName();
    /** Line count of the caption, reset on detach. */
    private float lineCount = 0;
    /** Utterance textview in fragment_caption.xml. */
    private TextView utteranceTextView;
    /** Consists of entire caption string received. */
    private StringBuilder captionPayload = new StringBuilder();
    /** Variable used for displaying metrics. */
    private DisplayMetrics displayMetrics;
    /** Scrollable view. */
    private ScrollView captionFragmentScrollView;
    /** Caption fragment main view, in this case fragment_caption.xml. */
    private View mView;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_caption, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        utteranceTextView = mView.findViewById(R.id.utterance_textview);
        displayMetrics = new DisplayMetrics();
        captionFragmentScrollView = view.findViewById(R.id.utterance_scrollview);
        captionFragmentScrollView.requestFocus();

        requireActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Shows any payload set before the view existed.
        renderCaption();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setCaptionPayload renders only while resumed, so text set while paused appears here.
        renderCaption();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, a later attach starts with an empty caption.
        lineCount = 0;
        captionPayload = new StringBuilder();
        Log.debug(TAG, "In onDetach");
    }

    /**
     * Sets caption payload for views to render the new content that has come.
     *
     * @param payload is the caption text.
     */
    public void setCaptionPayload(String payload) {
        // Replaces rather than appends; a null payload throws NullPointerException.
        captionPayload = new StringBuilder(payload);
        // When not resumed, the new text is picked up by onViewCreated or onResume.
        if (this.isResumed()) {
            renderCaption();
        }
    }

    /**
     * Renders the caption payload on the screen.
     */
    private void renderCaption() {
        // Posting to the main looper lets background callers update the view. The text is read
        // when the post runs, so the newest payload wins.
        new Handler(Looper.getMainLooper()).post(() -> utteranceTextView.setText(captionPayload.toString()));
    }
}
