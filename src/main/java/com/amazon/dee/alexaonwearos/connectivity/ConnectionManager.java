/*
 * Keeps one background retry loop running while the app is in the foreground and the xApp is not
 * connected, asking the xApp interface to reconnect on each pass. Both interfaces must be set
 * before a loop can start. Each setter, and the loop thread as it exits, re-checks the start
 * conditions under the instance lock. The loop thread reads the volatile flags without the lock
 * and stops once either condition changes. notifyNetworkAvailable adds an extra trigger outside
 * the loop, at most once per 5000 ms.
 */
package com.amazon.dee.alexaonwearos.connectivity;

import com.amazon.dee.alexaonwearos.logging.Log;

import java.time.Duration;
import java.time.Instant;

public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    private XAppNetworkInterface xAppNetworkInterfaceInstance = null;
    private DeviceNetworkInterface deviceNetworkInterfaceInstance = null;
    /**
     * Volatile because the loop thread reads this in its while condition without holding the lock.
     */
    private volatile boolean xAppConnected = false;
    private volatile boolean isAppForeground = false;
    /**
     * Guarded by the instance lock, so that at most one loop thread runs at a time.
     */
    private boolean isConnectionLoopRunning = false;
    /**
     * Set when a loop starts and cleared on the first connected report, so the connection time is
     * logged once per loop.
     */
    private Instant lastConnectionLoopStartTime = null;
    /**
     * Wait after an attempt made with network, e.g. attempts at 0, 5000 and 10000 ms while the
     * network stays up.
     */
    private final static int RECONNECTION_TIMEOUT_WITH_NETWORK_IN_MS = 5000;
    private final static int RECONNECTION_TIMEOUT_WHEN_NO_NETWORK_IN_MS = 1000;
    /**
     * Written only by notifyNetworkAvailable, so attempts made by the loop do not count toward its
     * 5000 ms window.
     */
    private Instant lastConnectionTriggerAt = null;
    private static ConnectionManager instance = null;

    /**
     * Lazily created, and synchronized so concurrent first calls share one instance.
     */
    public synchronized static ConnectionManager getInstance() {
        if (instance == null)
            instance = new ConnectionManager();
        return instance;
    }

    /**
     * The first non-null interface is kept and later calls are ignored; a null argument leaves the
     * slot open.
     */
    public synchronized void setXAppNetworkInterface(XAppNetworkInterface xAppNetworkInterface) {
        if (xAppNetworkInterfaceInstance == null) {
            xAppNetworkInterfaceInstance = xAppNetworkInterface;
            startConnectionLoopIfRequired();
        }
    }

    public synchronized void setDeviceNetworkInterface(DeviceNetworkInterface deviceNetworkInterface) {
        if (deviceNetworkInterfaceInstance == null) {
            deviceNetworkInterfaceInstance = deviceNetworkInterface;
            startConnectionLoopIfRequired();
        }
    }
    public synchronized void setXAppConnected(boolean connected) {
        if (connected && lastConnectionLoopStartTime != null) {
            Log.info(TAG, "xApp connection took: " + Duration
                    .between(lastConnectionLoopStartTime, Instant.now()).toMillis() + "ms");
            lastConnectionLoopStartTime = null;
        }
        xAppConnected = connected;
        Log.info(TAG, "xApp connected: " + xAppConnected);
        // A report of false while in the foreground starts a new loop, so a dropped connection is
        // retried.
        startConnectionLoopIfRequired();
    }
    public synchronized void setIsAppForeground(boolean appForeground) {
        isAppForeground = appForeground;
        Log.debug(TAG, "App foreground: " + appForeground);
        startConnectionLoopIfRequired();
    }
    /**
     * Example: a trigger at t=0 makes a call at t=3000 return early, and a call at t=6000 may
     * trigger again. The timestamp moves only when a trigger is actually sent.
     */
    public void notifyNetworkAvailable() {
        if (lastConnectionTriggerAt != null &&
                Duration.between(lastConnectionTriggerAt, Instant.now()).toMillis()
                < RECONNECTION_TIMEOUT_WITH_NETWORK_IN_MS)
            return;
        Log.info(TAG,"notifyNetworkAvailable");
        if (xAppNetworkInterfaceInstance != null && !xAppConnected) {
            lastConnectionTriggerAt = Instant.now();
            triggerXAppConnection();
        }
    }

    /**
     * Needs setDeviceNetworkInterface to have been called first. A failed ping raises the
     * disconnect event; a successful one does nothing.
     */
    public void verifyInternetConnection() {
        if (!deviceNetworkInterfaceInstance.pingInternetConnectionMonitorUrl()) {
            deviceNetworkInterfaceInstance.triggerOnInternetDisconnected();
        }
    }
    // xApp has not connected and it is foreground
    private synchronized void startConnectionLoopIfRequired() {
        if (xAppConnected) {
            Log.info(TAG, "xApp is connected");
            return;
        }
        if (!isAppForeground) {
            Log.info(TAG, "App not foreground");
            return;
        }
        if (isConnectionLoopRunning) {
            Log.info(TAG, "Connection loop already running");
            return;
        }
        // Returns without logging; the setter that supplies the missing interface calls this
        // again.
        if (xAppNetworkInterfaceInstance == null || deviceNetworkInterfaceInstance == null)
            return;
        isConnectionLoopRunning = true;
        lastConnectionLoopStartTime = Instant.now();
        Log.info(TAG, "Connection loop started");
        try {
            // If the thread cannot be started, the flag is reset so that a later request can try
            // again.
            new Thread(this::startConnectionLoop).start();
        } catch (Exception e) {
            isConnectionLoopRunning = false;
        }
    }

    private void startConnectionLoop() {
        boolean isFirstAttempt = true;
        // Both flags are re-read on each pass, so going to the background or connecting ends the
        // loop within one sleep.
        while(isAppForeground && !xAppConnected) {
            try {
                boolean isNetworkAvailable = deviceNetworkInterfaceInstance.isNetworkAvailable();
                // Only logged; the decision to attempt depends on isNetworkAvailable alone.
                boolean isInternetAvailable = deviceNetworkInterfaceInstance.isInternetAvailable();
                if (!isInternetAvailable)
                    Log.info(TAG, "No internet connection detected");
                // Without network, a connection attempt is only made on the first pass
                if (isNetworkAvailable || isFirstAttempt) {
                    triggerXAppConnection();
                    isFirstAttempt = false;
                    // Example: with no network on the first pass, one attempt is made, followed by
                    // a 1000 ms wait. Later passes only poll every 1000 ms until the network
                    // returns, then resume attempts every 5000 ms.
                    Thread.sleep(isNetworkAvailable
                            ? RECONNECTION_TIMEOUT_WITH_NETWORK_IN_MS
                            : RECONNECTION_TIMEOUT_WHEN_NO_NETWORK_IN_MS);
                } else {
                    Log.info(TAG, "Skipping connection attempt, no network");
                    // Check network again in 1 sec
                    Thread.sleep(RECONNECTION_TIMEOUT_WHEN_NO_NETWORK_IN_MS);
                }
            } catch (InterruptedException e) {
                // Clears the loop state and re-asserts the interrupt; the while condition still
                // decides whether the loop ends.
                Log.error(TAG, "Connection Loop thread interrupted: " + e.toString());
                isConnectionLoopRunning = false;
                lastConnectionLoopStartTime = null;
                Thread.currentThread().interrupt();
            }
        }
        // The state is cleared on exit so the next start request can begin a fresh loop and
        // timing. A request that came while the loop was ending, and found it running, is taken
        // up here.
        synchronized (this) {
            isConnectionLoopRunning = false;
            lastConnectionLoopStartTime = null;
            startConnectionLoopIfRequired();
        }
    }

    /**
     * Called both from the loop thread and from the thread of notifyNetworkAvailable's caller.
     */
    private void triggerXAppConnection() {
        xAppNetworkInterfaceInstance.triggerOnWakeConnectionRetry();
        Log.info(TAG, "Connection attempt triggered");
    }
}
