/*
 * Holds the app's custom broadcast receiver permission name as a constant.
 */
package com.amazon.dee.alexaonwearos;

public final class Manifest {
    public static final class permission {
        public static final String BroadcastReceiverPermission = "com.amazon.dee.alexaonwearos.BroadcastReceiverPermission";
    }
}
