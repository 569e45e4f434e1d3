/*
 * Connection requests sent to the xApp; ConnectionManager uses only triggerOnWakeConnectionRetry.
 */
package com.amazon.dee.alexaonwearos.connectivity;

public interface XAppNetworkInterface {
    void triggerOnWakeConnectionRetry();
    void triggerReconnection();
}
