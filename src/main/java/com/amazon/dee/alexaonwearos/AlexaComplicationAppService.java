/*
 * Supplies one fixed small-image complication to a Wear OS watch face. The preview and every live
 * request get the same data: a bundled icon, a plain text label and a tap action. The tap action
 * is a PendingIntent that wraps the package's own launch intent. That intent carries a click extra
 * and flags that ask for the existing task to be cleared. Activation and deactivation are only
 * logged, and no state is kept between calls.
 */
package com.amazon.dee.alexaonwearos;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import androidx.wear.watchface.complications.data.ComplicationData;
import androidx.wear.watchface.complications.data.ComplicationType;
import androidx.wear.watchface.complications.data.PlainComplicationText;
import androidx.wear.watchface.complications.data.SmallImage;
import androidx.wear.watchface.complications.data.SmallImageComplicationData;
import androidx.wear.watchface.complications.data.SmallImageType;
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceService;
import androidx.wear.watchface.complications.datasource.ComplicationRequest;

import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;

/**
 * The AlexaComplicationAppService provides the complication data using ComplicationListener(s)
 */
public class AlexaComplicationAppService extends ComplicationDataSourceService {
    private static final String TAG = AlexaComplicationAppService.class.getSimpleName();

    /**
     * Ignores the requested type and returns the same small-image data that live requests get, so
     * the picker preview matches what the watch face will show.
     */
    @Override
    public ComplicationData getPreviewData(ComplicationType type) {
        Log.debug(TAG, "In getPreviewData()");

        return createComplicationData();
    }

    /*
     *  Called when the complication is activated
     */
    @Override
    public void onComplicationActivated(int complicationInstanceId, ComplicationType type) {
        Log.debug(TAG, "In onComplicationActivated(), complicationInstanceId is: " + complicationInstanceId + " ; complicationType is: " + type);
    }

    /*
     *  Called when the complication is deactivated
     */
    @Override
    public void onComplicationDeactivated(int complicationInstanceId) {
        Log.debug(TAG, "In onComplicationDeactivated()");
    }

    /*
     * Called when complication data is requested
     */
    @Override
    public void onComplicationRequest(ComplicationRequest request, ComplicationRequestListener complicationRequestListener) {
        Log.debug(TAG, "In onComplicationRequest()");

        // Built fresh for each request without looking at the request's instance id or type, so
        // every complication instance receives identical data.
        SmallImageComplicationData complicationData = createComplicationData();

        // Updates ComplicationListener with ComplicationData synchronously.
        try {
            // Any exception from delivering the data is caught and logged, so a failed delivery
            // ends this request inside the callback; no retry is made and no fallback data is
            // sent.
            complicationRequestListener.onComplicationData(complicationData);
        } catch (Exception ex) {
            Log.error(TAG, "Exception occurred while updating complication data " + ex.getMessage());
        }
    }

    /**
     * Pairs the talk-bubble drawable, as an ICON-type small image, with a plain text content
     * description and the app-launch tap action. The description is a fixed literal, not a
     * resource string.
     */
    protected SmallImageComplicationData createComplicationData() {
        return new SmallImageComplicationData.Builder(
                new SmallImage.Builder(
                        Icon.createWithResource(this, R.drawable.ic_alexa_talk_bubble_button),
                        SmallImageType.ICON)
                        .build(),
                new PlainComplicationText.Builder(
                        "smallImageComplicationData")
                        .build()
        ).setTapAction(getAppLaunchPendingIntent()).build();
    }

    /**
     * Returns a PendingIntent that launches the app.
     */
    protected PendingIntent getAppLaunchPendingIntent() {
        Intent intent = getAppLaunchIntent();
        // Read through the overridable getAndroidBuildVersionSDK rather than directly from
        // Build.VERSION.SDK_INT, so a subclass can substitute the level used to pick flags.
        int sdkVersion = getAndroidBuildVersionSDK();
        // FLAG_IMMUTABLE exists only from API 23 (M), so older releases get flags 0.
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code and
        // intent take the new extras.
        if (sdkVersion >= Build.VERSION_CODES.M) {
            return PendingIntent.getActivity(
                    this, Constants.PendingIntentRequestCode.ALEXA_COMPLICATION_APP_SERVICE.toInt(), intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(
                    this, Constants.PendingIntentRequestCode.ALEXA_COMPLICATION_APP_SERVICE.toInt(), intent,
                    0);
        }
    }

    /*
     * Below method contains Intent which will launch when complication is clicked
     */
    private Intent getAppLaunchIntent() {
        final Context appContext = getApplicationContext();
        final PackageManager packageManager = appContext.getPackageManager();
        Bundle args = new Bundle();
        args.putString("ComplicationOnClickEvent", "ComplicationOnClickEvent");
        // Resolves the launcher activity of this same package. The extras bundle added next lets
        // that activity tell a complication tap from an ordinary launch.
        Intent intent = packageManager.getLaunchIntentForPackage(appContext.getApplicationInfo().packageName);
        intent.putExtras(args);
        // setFlags replaces every flag the launch intent already carried with just these two,
        // rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Kept separate and protected so the SDK level used when building the tap PendingIntent can be
     * overridden.
     */
    protected int getAndroidBuildVersionSDK() {
        return Build.VERSION.SDK_INT;
    }
}
