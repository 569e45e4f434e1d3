package com.amazon.dee.alexaonwearos.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.wear.phone.interactions.PhoneTypeHelper;

import com.amazon.dee.alexaonwearos.logging.Log;

/**
 * Helper class for sending SMS messages through the paired mobile device.
 * <p/>
 * This class decides whether the SMS message can be sent based
 * on the Wear OS version and the type of the paired phone.
 */
public final class SmsSendingHelper {
    private static final String TAG = SmsSendingHelper.class.getSimpleName();
    //--------------------------------------------------------------------------
    // Variables
    //--------------------------------------------------------------------------
    private static SmsSendingHelper instance = null;
    private Context context;

    /**
     * Must be called before sendSmsMessage, isWear2Device or isPairedWithIPhone, since all three
     * use this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Private Constructor
     */
    private SmsSendingHelper() {
    }

    /**
     * @return instance of the singleton object of SmsSendingHelper
     */
    public static SmsSendingHelper getInstance() {
        if (instance == null) {
            instance = new SmsSendingHelper();
        }
        return instance;
    }

    /**
     * Determines if current device has capability to send SMS using wear app.
     * @param context Current application context
     * @return always true.
     */
    public static boolean canDeviceSendSms(Context context) {
        return true;
    }

    /**
     * Determines if the paired device is an iPhone
     *
     * @return true if paired with an iPhone, otherwise false
     */
    public boolean isPairedWithIPhone() {
        // Determines whether the phone paired to the wearable is iOS.
        return (PhoneTypeHelper.Companion.getPhoneDeviceType(context) == PhoneTypeHelper.DEVICE_TYPE_IOS);
    }

    /**
     * This method sends an SMS message to the phone number recipient
     * by launching the messaging app.
     *
     * @param number      of person to send the message
     * @param messageBody message body of a text message
     * @return SUCCESS if the messaging app was launched
     * FAILED if no activity could handle the message
     * UNSUPPORTED if the number is null, the device runs Wear OS 2.x or is paired with an iPhone
     */

    public SmsSendingResponse sendSmsMessage(String number, String messageBody) {
        // The null check comes first, so no package lookup or phone-type query happens when there
        // is no recipient.
        if (number == null || isWear2Device() || isPairedWithIPhone()) {
            return SmsSendingResponse.UNSUPPORTED;
        }
        // SUCCESS here means the messaging activity was started, not that the message was
        // delivered.
        if (sendSmsWear3(this.context, number, messageBody)) {
            return SmsSendingResponse.SUCCESS;
        } else {
            return SmsSendingResponse.FAILED;
        }
    }

    /**
     * Determines if current device has Wear OS 2.x.
     *
     * @return true if current device has Wear OS 2.x, otherwise false.
     */
    public boolean isWear2Device() {
        String wearOsVersion = getWearOsVersion(context);
        // Prefix test on the version name: "2.45" counts as Wear OS 2, while "3.0" or "20.1" do
        // not.
        return wearOsVersion.startsWith("2.");
    }

    /**
     * This method will return the Wear OS version of the current device.
     * If the Wear OS app is not found, will default to "3.0".
     *
     * @param context Current application context
     * @return Wear OS version of device as String
     */
    private String getWearOsVersion(Context context) {
        String WEAR_APK_NAME = "com.google.android.wearable.app";
        try {
            return context.getPackageManager()
                    .getPackageInfo(WEAR_APK_NAME, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.warn(TAG, "Can't load PackageInfo for Android Wear app");
            // A missing Wear app yields "3.0", so such devices are treated as newer than 2.x and
            // sending is attempted.
            return "3.0";
        }
    }

    /**
     * This method sends an SMS message to the phone number recipient if wear version >= 3
     *
     * @param context     passed in context
     * @param number      of person to send the message
     * @param messageBody message body of a text message
     * @return true if the messaging activity was started, otherwise false
     */
    private boolean sendSmsWear3(Context context, String number, String messageBody) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The number is concatenated as is into the smsto URI, and the body travels separately in
        // the sms_body extra.
        intent.setData(Uri.parse("smsto:" + number));
        intent.putExtra("exit_on_sent", false);
        intent.putExtra("sms_body", messageBody);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
        // replaces any task the messaging app already has open.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            ContextCompat.startActivity(context, intent, null);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "ActivityNotFoundException");
            return false;
        }

        return true;
    }

    /**
     * Enum to indicate the result of send sms.
     */
    public enum  SmsSendingResponse {
        SUCCESS,
        FAILED,
        UNSUPPORTED
    }
}
