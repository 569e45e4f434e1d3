package com.amazon.dee.alexaonwearos.tar;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.pojos.alertmessages.AlertMessage;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;
import com.amazon.dee.alexaonwearos.utils.WakeLockManager;

import java.util.Objects;

/**
 * Fragment class for Timer, Alarm and Reminder Alerts.
 */
public class AlertsFragment extends Fragment {

    private static final String TAG = AlertsFragment.class.getSimpleName();

    private AlertMessage alertMessage;

    /**
     * These are static so the static refreshUI can reach them without an instance. They hold the
     * widgets of whichever AlertsFragment view was created last, and they stay null until the
     * first onViewCreated.
     */
    private static ImageView alertIcon;
    private static TextView alertBodyTextView;
    private static TextView alertHeaderTextView;
    private static TextView alertDismissButton;

    public AlertsFragment() {
    }

    /**
     * Set the alert message. It is kept in the arguments too, so a fragment that the system
     * recreates has it.
     */
    public AlertsFragment(final AlertMessage alertMessage) {
        this.alertMessage = alertMessage;
        final Bundle arguments = new Bundle();
        arguments.putString("ALERT_JSON", GsonSingleton.getInstance().toJson(alertMessage));
        setArguments(arguments);
    }

    /**
     * Create the view for the Alerts.
     *
     * @return the view for the Alerts fragment.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (alertMessage == null) {
            alertMessage = GsonSingleton.getInstance().fromJson(requireArguments().getString("ALERT_JSON"), AlertMessage.class);
        }
        return inflater.inflate(R.layout.fragment_alert, container, false);
    }

    /**
     * Generate the Alert icon and text depending on the type of Alert message.
     */
    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alertIcon = view.findViewById(R.id.tar_alert_icon);
        alertBodyTextView = view.findViewById(R.id.tar_alert_body);
        alertHeaderTextView = view.findViewById(R.id.tar_alert_title);
        alertDismissButton = view.findViewById(R.id.tar_dismiss_button);

        // alertMessage and its type must be non-null, because the switch in initAlertUX throws
        // NullPointerException on a null string.
        final String alertType = this.alertMessage.getType();
        initAlertUX(alertType);
        final String reason = this.alertMessage.getReason();
        final String label = this.alertMessage.getLabel();
        alertBodyTextView.setText(TARUtils
                .parseContentText(reason, label, alertType,
                                    !DateFormat.is24HourFormat(getContext())));

        Log.d(TAG, "Alerts Fragment started");

        alertDismissButton.setOnClickListener(view1 -> {
            dismissAlert();
        });
    }

    /**
     * Dismiss the alert if it is still cached and stop the vibration and sound.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop of AlertsFragment");
        // An alert whose token is still cached when the screen stops is dismissed exactly as if
        // the button had been pressed.
        final TARLocalCache tarLocalCache = TARLocalCache.getInstance();
        final boolean isAlarmInCache = tarLocalCache.alertExists(this.alertMessage.getToken());
        if (isAlarmInCache) {
            dismissAlert();
        }
        // This runs on every stop, so vibration and sound end whether or not dismissAlert ran.
        TARUtils.stopVibratorAndSound(getContext());
    }

    /**
     * When the alert is dismissed, release the Wake Lock
     * and delete the notification channel.
     * If the activity is the root of its task, start the Main Activity
     * before finishing.
     */
    private void dismissAlert() {
        Log.d(TAG, "Alert is dismissed");

        // Both checks are needed because TARActivity.onPause may already have released the same
        // lock, and releasing a lock that is not held throws.
        if (null != WakeLockManager.getInstance().getWakeLock()
                    && WakeLockManager.getInstance().getWakeLock().isHeld()) {
            WakeLockManager.getInstance().getWakeLock().release();
        }

        final String token = this.alertMessage.getToken();
        TARUtils.dismissAlertClicked(getContext(), token);

        // requireNonNull throws if the fragment is no longer attached to an activity. The ID
        // passed to deleteNotificationChannel below has to match the channel the alert
        // notifications were posted to.
        final NotificationManager notificationManager =
            (NotificationManager) Objects.requireNonNull(getActivity())
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //Deleting the notification channel
        notificationManager.deleteNotificationChannel("AMAZON_ALEXA_TAR");

        // When this activity is the root of its task, finishing it would leave no app screen
        // behind, so MainActivity is started first.
        if (requireActivity().isTaskRoot()) {
            final Intent intent = new Intent(getContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Log.debug(TAG, "starting main activity after TAR dismiss");
            startActivity(intent);
        }

        // The activity finishes on both paths, whether or not MainActivity was started.
        requireActivity().finish();
    }

    /**
     * An unknown type matches no case and leaves the icon and header as the layout defines them.
     */
    private static void initAlertUX(final String alertType) {
        switch (alertType){
            case "ALARM":
                alertIcon.setImageResource(R.drawable.ic_alarm);
                alertHeaderTextView.setText(R.string.alarm);
                break;
            case "TIMER":
                alertIcon.setImageResource(R.drawable.ic_timer);
                alertHeaderTextView.setText(R.string.timer);
                break;
            case "REMINDER":
                alertIcon.setImageResource(R.drawable.ic_reminder);
                alertHeaderTextView.setText(R.string.reminder);
                break;
        }
    }

    /**
     * Update the Alert UI with new data.
     *
     * @param alertJson - a serialized object of AlertMessage
     * @param is12HourTime time format flag passed on to parseContentText
     */
    public static void refreshUI(final String alertJson, final boolean is12HourTime) {
        // Gson returns null for null or empty JSON, and the next line then throws. The static
        // views must already be set by onViewCreated.
        final AlertMessage alertMessage = GsonSingleton.getInstance()
                .fromJson(alertJson, AlertMessage.class);
        final String alertType = alertMessage.getType();
        final String alertLabel = alertMessage.getLabel();
        final String alertReason = alertMessage.getReason();
        initAlertUX(alertType);
        alertBodyTextView.setText(TARUtils.parseContentText(alertReason,alertLabel,alertType, is12HourTime));
    }
}
