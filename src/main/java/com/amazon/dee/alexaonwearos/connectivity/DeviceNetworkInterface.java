/*
 * Device-side network checks and actions that ConnectionManager uses to pace retries and report
 * lost internet.
 */
package com.amazon.dee.alexaonwearos.connectivity;

public interface DeviceNetworkInterface {
    boolean isNetworkAvailable();

    boolean isInternetAvailable();

    boolean unbindFromNetwork();

    boolean bindToPreferredNetwork();

    boolean isPhoneConnectedViaBluetooth();

    boolean pingInternetConnectionMonitorUrl();

    void triggerOnInternetDisconnected();
}
