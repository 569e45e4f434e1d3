/*
 * Process-wide internet-connected flag held in a single enum constant, with its getter and setter
 * synchronized on it.
 */
package com.amazon.dee.alexaonwearos.connectivity;

public enum InternetConnection {
    // Singleton
    INSTANCE;

    /**
     * Defaults to false until setState is called.
     */
    private boolean isConnected;
    public synchronized boolean getState() {
        return isConnected;
    }
    public synchronized void setState(boolean state) {
        isConnected = state;
    }

}
