/*
 * Answers the app's next runtime permission request as a user would, for the tests in this
 * package. It first waits until the front activity's last recorded request names the permission
 * and is not the one answered before. It then marks the request as answered and builds a result
 * for each requested permission. Last, it calls Activity's internal
 * dispatchRequestPermissionsResult, so the app receives the answer through its usual callback.
 */
package com.amazon.dee.alexaonwearos.oobe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.amazon.dee.alexaonwearos.Watch;

import java.util.Arrays;

import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The system's permission dialog, as the user answers it: the app hears back as it would from the system. */
final class PermissionDialog {

    /**
     * The request answered last, kept across calls so that a second answer for the same permission
     * waits for a new request and does not replay the old one.
     */
    private static PermissionsRequest answered;

    private PermissionDialog() {
    }

    /** Waits for the app to ask for the permission, then grants or denies it. */
    static void answer(Watch watch, String permission, boolean grant) {
        watch.waitUntil(() -> {
            PermissionsRequest asked = shadowOf(watch.front()).getLastRequestedPermission();
            return asked != null && asked != answered && Arrays.asList(asked.requestedPermissions).contains(permission);
        }, "request for " + permission);
        Activity activity = watch.front();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        answered = asked;
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so the
        // grant branch leaves it as is and only the deny branch fills it.
        int[] results = new int[asked.requestedPermissions.length];
        if (grant) {
            // Granting also updates Robolectric's record of granted permissions, so later
            // permission checks in the app agree with the result that is delivered.
            shadowOf(activity).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // the system hands the answer back through the activity's own dispatch
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The method is not public, so it is reached by reflection. The request code is passed
        // back so that the app matches this result to its own request.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, answer));
    }
}
