/*
 * Posts reminders that bring the user back to an unfinished setup flow, and handles taps on that
 * reminder's buttons, all through one receiver. onReceive installs the JNI logger and passes the
 * intent action to handleBroadcast. handleBroadcast reads the stored winback step and the
 * permanent-dismiss flag from the "AmazonAlexaAppCache" preferences, maps the action string to a
 * local enum and acts on it. For the delayed trigger it calls emitWinbackNotification, which
 * builds the notification through createWinbackNotification. The PendingIntents built there carry
 * the button action strings that later arrive back in handleBroadcast.
 */
package com.amazon.dee.alexaonwearos.broadcasts;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.amazon.dee.alexaonwearos.MainActivity;
import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.JNILog;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.MetricsHelper;
import com.amazon.dee.alexaonwearos.utils.Utils;

/**
 * Broadcast receiver class for handling the Winback Notification BroadcastReceiver.
 */
public class WinbackNotificationBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = WinbackNotificationBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Enabling JNI Logging
		Log.setLogger(JNILog.getInstance());

		// The logger is set before handleBroadcast so that every Log call made while handling this
		// broadcast goes through JNILog.
		handleBroadcast(context, intent.getAction());
	}

	protected void handleBroadcast(final Context context, final String intentAction) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(
				"AmazonAlexaAppCache", Context.MODE_PRIVATE);
		final NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		// When no index is stored, the step index of OOBE_INTRO_SCREEN is handed to fromIndex as
		// the fallback. The resulting type is used only by the OPEN branch (metrics) and the DELAY
		// branch (which notification to show).
		Constants.OOBEWinbackType winbackType = Constants.OOBEWinbackType.fromIndex(
				sharedPreferences.getInt(
						"winback_index",
						Constants.OOBEProgress.OOBE_INTRO_SCREEN.getStepIndex()));
		final boolean isWinbackDismissPermanently = sharedPreferences.getBoolean(
				"winback_dismiss_permanently", false);

		// Once DISMISS has stored this flag, every later broadcast returns here. That includes the
		// delayed trigger and button taps, so no reminder is posted and no further trigger is
		// attempted.
		if (isWinbackDismissPermanently) {
			Log.debug(TAG, "Winback attempt skipped");
			return;
		}

		// Local to this method, it turns the action strings into a closed set of cases so the
		// second switch can handle each one.
		enum WinbackAction {
			NONE,
			DELAY,
			DISMISS,
			OPEN,
			SETTINGS_BUTTON,
			SETTINGS_PERMISSION,
		}

		// Switch to handle the broadcasts
		WinbackAction action;
		// "com.amazon.dee.alexaonwearos.WINBACK_NOTIFICATION" is the delayed trigger. The other
		// four strings are the actions that createWinbackNotification sets on its button intents.
		// Any other string falls to NONE and is only logged.
		switch (intentAction) {
			case "com.amazon.dee.alexaonwearos.WINBACK_NOTIFICATION":
				action = WinbackAction.DELAY;
				break;
			case "winback_dismiss":
				action = WinbackAction.DISMISS;
				break;
			case "winback_open":
				action = WinbackAction.OPEN;
				break;
			case "winback_settings_hw_button":
				action = WinbackAction.SETTINGS_BUTTON;
				break;
			case "winback_settings_permission":
				action = WinbackAction.SETTINGS_PERMISSION;
				break;
			default:
				action = WinbackAction.NONE;
				Log.warn(TAG, "Received winback notification intent with unknown action: " + intentAction);
				break;
		}

		switch (action) {
			case DISMISS:
				Log.debug(TAG, "Received winback dismiss notification intent");
				// Uses the same id that emitWinbackNotification passes to notify, so the reminder
				// that held the tapped button is removed.
				notificationManager.cancel(Constants.WINBACK_NOTIFICATION_ID);
				// apply writes asynchronously. The flag is read at the start of every later
				// broadcast and ends all winback handling.
				sharedPreferences.edit().putBoolean(
						"winback_dismiss_permanently", true).apply();
				break;
			case OPEN:
				Log.debug(TAG, "Received winback open notification intent");
				notificationManager.cancel(Constants.WINBACK_NOTIFICATION_ID);
				final Intent openAppIntent = new Intent(context, MainActivity.class);
				// NEW_TASK is needed because the activity is started from a receiver context
				// rather than an activity. CLEAR_TOP brings an existing MainActivity forward and
				// removes activities above it.
				openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(openAppIntent);
				// true records that the user acted on the reminder; emitWinbackNotification
				// records the same type with false when it is shown.
				MetricsHelper.recordOOBEWinback(winbackType, true);
				break;
			case SETTINGS_PERMISSION:
				Log.debug(TAG, "Received winback settings permission notification intent");
				notificationManager.cancel(Constants.WINBACK_NOTIFICATION_ID);
				// Opening the app details screen from OS settings so that the permission can be granted.
				final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The package URI makes the app-details settings screen open for this app, where
				// denied permissions can be granted.
				final Uri uri = Uri.fromParts("package", "com.amazon.dee.alexaonwearos", null);
				intent.setData(uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// Unlike DISMISS, this leaves the permanent flag unset and attempts the trigger
				// again, so reminders are not stopped.
				Utils.attemptWinbackNotificationTrigger();
				break;
			case SETTINGS_BUTTON:
				Log.debug(TAG, "Received winback settings hw button notification intent");
				notificationManager.cancel(Constants.WINBACK_NOTIFICATION_ID);

				final Intent buttonSettingsIntent =
						new Intent("com.google.android.clockwork.settings.BUTTON_SETTINGS");
				final Intent systemSettingsIntent = new Intent(Settings.ACTION_SETTINGS);
				final PackageManager packageManager = context.getPackageManager();
				try {
					if (buttonSettingsIntent.resolveActivity(packageManager) != null) {
						// First try to redirect to the button settings screen.
						buttonSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(buttonSettingsIntent);
					} else if (systemSettingsIntent.resolveActivity(packageManager) != null) {
						// Fall back to the Android system settings.
						systemSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(systemSettingsIntent);
					} else {
						Log.error(TAG,
								"Failed redirect to button setting, no setting activity could be resolved");
					}
				} catch (Exception e) {
					Log.error(TAG, "Failed redirect to button setting: " + e);
				}

				// This runs whether or not a settings screen could be opened.
				Utils.updateOOBECache(Constants.OOBEProgress.OOBE_EDUCATION_SCREEN);

				// Set that no progress was made.
				sharedPreferences.edit().putBoolean("winback_oobe_progress_made",
						false).apply();

				// The trigger is attempted again after the progress flag is cleared.
				Utils.attemptWinbackNotificationTrigger();
				break;
			case DELAY:
				Log.debug(TAG, "Received winback delayed notification intent");
				// The stored type may still be replaced inside emitWinbackNotification when
				// location permission is already granted.
				emitWinbackNotification(context, notificationManager, winbackType);
				break;
			case NONE:
			default:
				break;
		}
	}

	protected void emitWinbackNotification(final Context context, final NotificationManager notificationManager,
										   Constants.OOBEWinbackType winbackType) {
		// A channel must exist before posting on Android O and later. It is created on each emit;
		// re-creating an existing id does not reset settings the user has changed.
		final NotificationChannel alexaNotificationChannel = new NotificationChannel(
				"AMAZON_ALEXA",
				"AMAZON_ALEXA",
				NotificationManager.IMPORTANCE_DEFAULT);
		alexaNotificationChannel.setDescription("AMAZON_ALEXA");
		notificationManager.createNotificationChannel(alexaNotificationChannel);

		// Skips a location reminder that is no longer needed. For example, if the stored type is
		// WINBACK_LOCATION_PERMISSION and ACCESS_FINE_LOCATION is granted, the hardware-button
		// reminder is posted, its button sends "winback_settings_hw_button", and metrics record
		// WINBACK_BUTTON_CUSTOMIZATION.
		if (Constants.OOBEWinbackType.WINBACK_LOCATION_PERMISSION.equals(winbackType) &&
				ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
						PackageManager.PERMISSION_GRANTED) {
			// If the location permission was granted, we can show the next winback notification
			winbackType = Constants.OOBEWinbackType.WINBACK_BUTTON_CUSTOMIZATION;
		}

		final Notification notification = this.createWinbackNotification(context, winbackType);
		notificationManager.notify(Constants.WINBACK_NOTIFICATION_ID, notification);
		// The trigger is attempted after every posted reminder, while metrics record the type
		// actually shown.
		Utils.attemptWinbackNotificationTrigger();

		MetricsHelper.recordOOBEWinback(winbackType, false);
	}

	/**
	 * Builds a notification with a type-specific title, body and call-to-action, plus a shared
	 * dismiss button. Both buttons send broadcasts back to this receiver.
	 */
	protected Notification createWinbackNotification(Context context, Constants.OOBEWinbackType inWinbackType) {
		final String title;
		final String body;
		final String actionLabel;
		final String dismissLabel = context.getString(R.string.oobe_notification_dismiss);

		// Several permission types share the "finish setup" title. The two fallback types and
		// button customization use the settings call-to-action. Any type not listed here throws
		// IllegalStateException, so no notification is posted for it.
		switch (inWinbackType) {
			case WINBACK_CBL:
				title = context.getString(R.string.oobe_winback_title_cbl);
				body = context.getString(R.string.oobe_winback_body_cbl);
				actionLabel = context.getString(R.string.oobe_winback_cta_cbl);
				break;
			case WINBACK_TERMS_AND_CONDITIONS:
				title = context.getString(R.string.oobe_winback_title_finish_setup);
				body = context.getString(R.string.oobe_winback_body_terms_and_conditions);
				actionLabel = context.getString(R.string.oobe_winback_cta_continue_setup);
				break;
			case WINBACK_RECORD_AUDIO_PERMISSION:
				title = context.getString(R.string.oobe_winback_title_finish_setup);
				body = context.getString(R.string.oobe_winback_body_audio_permission);
				actionLabel = context.getString(R.string.oobe_winback_cta_grant_permission);
				break;
			case WINBACK_RECORD_AUDIO_PERMISSION_FALLBACK:
				title = context.getString(R.string.oobe_winback_title_permissions_needed);
				body = context.getString(R.string.oobe_winback_body_audio_permission);
				actionLabel = context.getString(R.string.oobe_winback_cta_settings);
				break;
			case WINBACK_CALLING_PERMISSION:
				title = context.getString(R.string.oobe_winback_title_finish_setup);
				body = context.getString(R.string.oobe_winback_body_call_permission);
				actionLabel = context.getString(R.string.oobe_winback_cta_grant_permission);
				break;
			case WINBACK_CALLING_PERMISSION_FALLBACK:
				title = context.getString(R.string.oobe_winback_title_permissions_needed);
				body = context.getString(R.string.oobe_winback_body_call_permission);
				actionLabel = context.getString(R.string.oobe_winback_cta_settings);
				break;
			case WINBACK_CONTACTS_PERMISSION:
				title = context.getString(R.string.oobe_winback_title_contacts_permission);
				body = context.getString(R.string.oobe_winback_body_contacts_permission);
				actionLabel = context.getString(R.string.oobe_winback_cta_grant_permission);
				break;
			case WINBACK_LOCATION_PERMISSION:
				title = context.getString(R.string.oobe_winback_title_location_permission);
				body = context.getString(R.string.oobe_winback_body_location_permission);
				actionLabel = context.getString(R.string.oobe_winback_cta_grant_permission);
				break;
			case WINBACK_BUTTON_CUSTOMIZATION:
				title = context.getString(R.string.oobe_winback_title_hw_button);
				body = context.getString(R.string.oobe_winback_body_hw_button);
				actionLabel = context.getString(R.string.oobe_winback_cta_settings);
				break;
			case WINBACK_POST_BUTTON_CUSTOMIZATION:
				title = context.getString(R.string.oobe_winback_title_post_hw_button);
				body = context.getString(R.string.oobe_winback_body_post_hw_button);
				actionLabel = context.getString(R.string.oobe_winback_cta_open_alexa);
				break;
			case WINBACK_TAP_TO_TALK_EDUCATION:
				title = context.getString(R.string.oobe_winback_title_education);
				body = context.getString(R.string.oobe_winback_body_education);
				actionLabel = context.getString(R.string.oobe_winback_cta_open_alexa);
				break;
			case WINBACK_POST_OOBE:
				title = context.getString(R.string.oobe_winback_title_post_oobe);
				body = context.getString(R.string.oobe_winback_body_post_oobe);
				actionLabel = context.getString(R.string.oobe_winback_cta_talk_to_alexa);
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + inWinbackType);
		}

		final Intent actionLaunchIntent = new Intent(context, WinbackNotificationBroadcastReceiver.class);
		// Only the two fallback permission types route to the app-details screen, and only button
		// customization routes to button settings. Every other type, including the non-fallback
		// permission types, sends "winback_open" and launches MainActivity.
		if (Constants.OOBEWinbackType.WINBACK_RECORD_AUDIO_PERMISSION_FALLBACK.equals(inWinbackType) ||
				Constants.OOBEWinbackType.WINBACK_CALLING_PERMISSION_FALLBACK.equals(inWinbackType)) {
			actionLaunchIntent.setAction("winback_settings_permission");
		} else if (Constants.OOBEWinbackType.WINBACK_BUTTON_CUSTOMIZATION.equals(inWinbackType)) {
			actionLaunchIntent.setAction("winback_settings_hw_button");
		} else {
			actionLaunchIntent.setAction("winback_open");
		}
		// Launch and dismiss use different request codes and different actions, so the system
		// keeps them as separate PendingIntents. The one posted notification never has both
		// buttons sending the same broadcast.
		final PendingIntent actionLaunchPendingIntent = PendingIntent.getBroadcast(context,
				Constants.WINBACK_NOTIFICATION_REQUEST_CODE_OPEN,
				actionLaunchIntent, 0);

		final Intent actionDismissIntent = new Intent(context, WinbackNotificationBroadcastReceiver.class);
		actionDismissIntent.setAction("winback_dismiss");
		final PendingIntent actionDismissPendingIntent = PendingIntent.getBroadcast(context,
				Constants.WINBACK_NOTIFICATION_REQUEST_CODE_DISMISS,
				actionDismissIntent, 0);

		final Notification.Action actionLaunch =
				new Notification.Action.Builder(
						R.drawable.ic_leaving,
						actionLabel,
						actionLaunchPendingIntent).build();
		final Notification.Action actionDismiss =
				new Notification.Action.Builder(
						R.drawable.ic_none,
						dismissLabel,
						actionDismissPendingIntent).build();
		// The channel id matches the channel created in emitWinbackNotification. The launch action
		// is added before the dismiss action, which fixes their order on the notification.
		return new Notification.Builder(context, "AMAZON_ALEXA")
				.setSmallIcon(R.drawable.ic_alexa_talk_bubble_small_rgb_black)
				.setColor(ContextCompat.getColor(
						context, R.color.colorAccent))
				.setContentTitle(title)
				.setContentText(body)
				.addAction(actionLaunch)
				.addAction(actionDismiss)
				.build();
	}
}
