/*
 * Shows the result of sending a text message. A non-null message shows "sent to" text with the
 * recipient's name; a null message hides the tick and shows a canceled text. setMessage stores the
 * message and redraws, and onViewCreated and onResume redraw too. A message set before the view
 * exists therefore appears once the view is ready. Tapping dismiss triggers the idle interaction
 * event.
 */
package com.amazon.dee.alexaonwearos.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearos.pojos.BasicSMS;

public class SMSResponseFragment extends Fragment {

    private TextView sendSmsResponseTextView;
    private TextView dismissSMSResponseTextView;
    private float lineCount = 0;
    private View mView;
    private ScrollView smsResponseScrollView;
    private ImageView tickImageView;
    private DisplayMetrics displayMetrics;


    /**
     * Starts as an empty BasicSMS rather than null. Before setMessage is called, the screen shows
     * the sent text with the empty object's recipient name, not the canceled text.
     */
    private BasicSMS message = new BasicSMS();

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_sms_response, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up on mView, the same view that onCreateView inflated and that is
        // passed in here.
        tickImageView = mView.findViewById(R.id.tick);
        sendSmsResponseTextView = mView.findViewById(R.id.send_sms_response);
        dismissSMSResponseTextView = mView.findViewById(R.id.sms_response_dismiss);
        displayMetrics = new DisplayMetrics();
        smsResponseScrollView = view.findViewById(R.id.sms_finished_scrollview);
        smsResponseScrollView.requestFocus();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // return to the idle screen when the dismiss button is tapped
        dismissSMSResponseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComponentRouter.getInstance().trigger("InteractionEvent:Idle");
            }
        });

        renderMessageSendText();

    }
    @Override
    public void onResume() {
        super.onResume();
        renderMessageSendText();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        lineCount = 0;
    }

    /**
     * Can be called at any point in the lifecycle. If the fragment is not added yet, rendering is
     * skipped and happens later in onViewCreated or onResume.
     */
    public void setMessage(BasicSMS message) {
        this.message = message;
        renderMessageSendText();
    }

    public void renderMessageSendText() {
        // getString needs an attached fragment, so calls made before attach or after detach return
        // without touching the views.
        if (!isAdded()) {
            return;
        }
        // A null message selects the canceled text. The tick is hidden here and is not shown again
        // by the non-null branch.
        if (message == null) {
            // The tick is hidden at once, while the text change is queued on the main looper. The
            // text is read now, while the fragment is added.
            tickImageView.setVisibility(View.GONE);
            String canceled = getString(R.string.message_canceled);
            new Handler(Looper.getMainLooper()).post(() -> {
                sendSmsResponseTextView.setText(canceled);
            });
            return;
        }
        // The text is built before posting, so the queued update uses the message as it was at
        // call time, and needs no context once the fragment is gone.
        String sentToRecipient = String.format(getString(R.string.sent_to_recipient), message.getRecipientName());
        new Handler(Looper.getMainLooper()).post(() -> {
            sendSmsResponseTextView.setText(sentToRecipient);
        });
    }
}
