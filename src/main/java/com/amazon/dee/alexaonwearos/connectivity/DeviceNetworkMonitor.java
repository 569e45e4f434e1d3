/*
 * Answers network and Bluetooth questions through Android system services, which are looked up
 * from the application context on every call. The availability checks read the active network's
 * capabilities: INTERNET for network and VALIDATED for internet. Binding picks the first Wi-Fi
 * network that has internet. The ping sends an HTTP HEAD request and treats either a 200 or a
 * timeout as reachable. The singleton holds no state of its own.
 */
package com.amazon.dee.alexaonwearos.connectivity;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.amazon.dee.alexaonwearos.AlexaOnWearOSApplication;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Set;

public class DeviceNetworkMonitor implements DeviceNetworkInterface {
    private static final String TAG = "DeviceNetworkMonitor";
    private static DeviceNetworkMonitor instance = null;

    public synchronized static DeviceNetworkMonitor getInstance() {
        if (instance == null)
            instance = new DeviceNetworkMonitor();
        return instance;
    }

    @Override
    public boolean isNetworkAvailable() {
        // With no active network the capabilities are null, and the result is false.
        NetworkCapabilities networkCapabilities = getActiveDeviceNetworkCapabilities();
        if (networkCapabilities != null)
            return networkCapabilities.hasCapability(NET_CAPABILITY_INTERNET);
        return false;
    }

    @Override
    public boolean isInternetAvailable() {
        // VALIDATED is set once the system has confirmed working internet access on the network,
        // so this can be false while isNetworkAvailable is true.
        NetworkCapabilities networkCapabilities = getActiveDeviceNetworkCapabilities();
        if (networkCapabilities != null)
            return networkCapabilities.hasCapability(NET_CAPABILITY_VALIDATED);
        return false;
    }

    @Override
    public boolean bindToPreferredNetwork() {
        ConnectivityManager cm = getConnectivityManager();
        boolean isBind = false;
        // The first Wi-Fi network with internet in the returned order is bound, and the loop stops
        // there.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && capabilities.hasCapability(NET_CAPABILITY_INTERNET)) {
                Log.d(TAG, "binding to wifi network");
                // Use this network object now for binding the process
                cm.bindProcessToNetwork(network);
                isBind = true;
                break;
            }
        }
        if (!isBind)
            Log.d(TAG, "could not find wifi network to bind");
        return isBind;
    }

    @Override
    public boolean unbindFromNetwork() {
        ConnectivityManager cm = getConnectivityManager();
        Log.d(TAG, "unbinding from network");
        // Passing null clears the binding, so the process returns to the default network; this
        // always reports true.
        cm.bindProcessToNetwork(null);
        return true;
    }

    @Override
    public boolean isPhoneConnectedViaBluetooth() {
        Context context = AlexaOnWearOSApplication.getContext();
        BluetoothManager bluetoothManager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth, so no phone can be connected.
        if (bluetoothAdapter == null)
            return false;
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() > 0) {
            for(BluetoothDevice device : bondedDevices) {
                // Only a bonded device whose major class is PHONE and which is currently connected
                // counts; a bonded headset, for example, is ignored.
                if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE
                    && isBluetoothDeviceConnected(device))
                    return true;
            }
        }
        return false;
    }

    private ConnectivityManager getConnectivityManager() {
        Context context = AlexaOnWearOSApplication.getContext();
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkCapabilities getActiveDeviceNetworkCapabilities() {
        ConnectivityManager connectivityManager = getConnectivityManager();
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null)
            return null;
        return connectivityManager.getNetworkCapabilities(activeNetwork);
    }

    private boolean isBluetoothDeviceConnected(BluetoothDevice bluetoothDevice) {
        try {
            // isConnected is looked up and invoked reflectively, and any failure is logged and
            // treated as not connected.
            Method method = bluetoothDevice.getClass().getMethod("isConnected", (Class[]) null);
            boolean connected = (boolean) method.invoke(bluetoothDevice, (Object[]) null);
            if (connected)
                return true;
        } catch (Exception e) {
            Log.e(TAG, "Unable to detect whether device is connected via bluetooth. " +
                    e.getMessage());
        }
        return false;
    }

    @Override
    public boolean pingInternetConnectionMonitorUrl() {
        Log.info(TAG, "HTTP ping started");
        int responseCode = getAlexaUrlHttpResponseCode();
        // Example: 200 gives true and a timeout gives true, while 204, 503, or -1 from any other
        // exception gives false.
        return (responseCode == HttpURLConnection.HTTP_OK) || (responseCode == Constants.HTTP_TIMEOUT_RESPONSE_CODE);
    }

    @Override
    public void triggerOnInternetDisconnected() {
        // Reports the loss as an event string sent through ComponentRouter.
        ComponentRouter.getInstance().trigger("InteractionEvent:Internet Disconnected");
    }

    private int getAlexaUrlHttpResponseCode() {
        URL url = null;
        HttpURLConnection connection = null;
        // Stays -1 when an exception other than a timeout is thrown.
        int responseCode = -1;

        try {
            // A setting, so that a run without the outside world can point it at a local server.
            url = new URL(System.getProperty("alexa.connectivityCheckUrl",
                    "https://connectivity-check.example/wifi/stub.html"));
            connection = (HttpURLConnection) url.openConnection();
            // HEAD fetches only the status line and headers. Connecting and reading the answer
            // are each bounded at 4000 ms.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(Constants.HTTP_RESPONSE_TIMEOUT_MS); // 4 sec
            connection.setReadTimeout(Constants.HTTP_RESPONSE_TIMEOUT_MS);
            responseCode = connection.getResponseCode();
            Log.info(TAG, "HTTP request Response code: " + responseCode);
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "HTTP timeout Exception");
            // The timeout is mapped to this constant so that pingInternetConnectionMonitorUrl
            // counts it as reachable.
            responseCode = Constants.HTTP_TIMEOUT_RESPONSE_CODE;
        } catch (Exception e) {
            Log.e(TAG, "HTTP request exception: " + e);
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            if(connection != null)
                connection.disconnect();
        }
        return responseCode;
    }
}
