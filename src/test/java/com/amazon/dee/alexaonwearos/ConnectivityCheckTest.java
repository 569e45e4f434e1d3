/*
 * Points the connectivity check at a loopback port through the alexa.connectivityCheckUrl system
 * property. With a closed port, a launch ends on the internet error screen. With a socket that
 * accepts but never answers, the check must still return within fifteen seconds.
 */
package com.amazon.dee.alexaonwearos;

import com.amazon.dee.alexaonwearos.connectivity.DeviceNetworkMonitor;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The check that the service runs after the app connects to it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityCheckTest {

    @Test
    public void anUnreachableCheckShowsTheInternetErrorScreen() throws IOException {
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket at once leaves that port with
        // no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("alexa.connectivityCheckUrl", "http://127.0.0.1:" + closedPort + "/");
        Watch watch = new Watch();
        Watch.finishSetup();
        // the internet is down, so the voice service can't be reached either
        NativeCore.reachable = false;

        watch.launch();

        watch.waitFor("No internet connection");
    }

    @Test
    public void aCheckThatGetsNoAnswerEnds() throws Exception {
        // the server takes the connection and never answers
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("alexa.connectivityCheckUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            // The check runs off the test thread, so a hung check fails get with a
            // TimeoutException after 15 seconds instead of blocking the run.
            CompletableFuture.supplyAsync(DeviceNetworkMonitor.getInstance()::pingInternetConnectionMonitorUrl)
                    .get(15, TimeUnit.SECONDS);
        }
    }
}
