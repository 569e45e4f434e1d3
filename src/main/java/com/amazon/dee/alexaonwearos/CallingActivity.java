/*
 * Places a phone call to the number passed in the "phoneNumber" extra. It first makes sure
 * CALL_PHONE is granted and the phone is connected over Bluetooth. If the permission is missing it
 * is requested, and the call goes ahead only from a granted result. Without a Bluetooth link, an
 * ErrorFragment is shown in this activity instead.
 */
package com.amazon.dee.alexaonwearos;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.amazon.dee.alexaonwearos.connectivity.DeviceNetworkMonitor;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.error.ErrorFragment;
import com.amazon.dee.alexaonwearos.hardware.SpeakerFocusManager;
import com.amazon.dee.alexaonwearos.utils.ErrorBundle;

public class CallingActivity extends FragmentActivity {

    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(R.style.alexaTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calling);
        // Kept in a field so the error screen can be shown later.
        fragmentManager = getSupportFragmentManager();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, Constants.REQUEST_CODE);
        } else {
            initiateCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the result of the request made in onCreate is acted on.
        if (requestCode == Constants.REQUEST_CODE) {
            // An interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initiateCall();
            }
        }
    }

    private void initiateCall() {
        if (!DeviceNetworkMonitor.getInstance().isPhoneConnectedViaBluetooth()) {
            showPhoneBluetoothConnectionErrorScreen();
        } else {
            //TODO: validate if the phone number is a real phone number
            String phoneNumber = "tel:" + getIntent().getStringExtra("phoneNumber");
            // ACTION_CALL dials straight away, which is why CALL_PHONE must be granted first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(phoneNumber));
            // Marks in SpeakerFocusManager that a call is starting, before the dialer activity
            // launches.
            SpeakerFocusManager.setCallBeingInitiated(true);
            startActivity(intent);
            // Closes this activity once the call is handed off, so it does not stay on the back
            // stack.
            finish();
        }
    }

    private void showPhoneBluetoothConnectionErrorScreen() {
        // The bundle carries the error name, a container id and "IdleStateFragment" for
        // ErrorFragment. The fragment replaces whatever is in this activity's container.
        Bundle bundle = ErrorBundle.createErrorBundle("Phone Bluetooth Connection", R.id.main_fragment_container_view, "IdleStateFragment");
        fragmentManager.beginTransaction()
                .replace(R.id.calling_fragment_container_view, ErrorFragment.class, bundle)
                .setReorderingAllowed(true)
                .commit();
    }
}
