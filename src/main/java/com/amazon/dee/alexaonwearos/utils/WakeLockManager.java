/*
 * Holds one process-wide wake lock reference that callers store and fetch; it is a static field
 * shared by every instance, and getInstance lazily creates one instance without synchronization.
 */
package com.amazon.dee.alexaonwearos.utils;

import android.os.PowerManager;

public class WakeLockManager {

    private static WakeLockManager wakeLockManager;
    private static PowerManager.WakeLock wakeLock;
  
    public static WakeLockManager getInstance() {
      if (wakeLockManager == null) {
        wakeLockManager = new WakeLockManager();
      }
      return wakeLockManager;
    }
    public void setWakeLock(PowerManager.WakeLock wakeLock) {
        WakeLockManager.wakeLock = wakeLock;
    }
    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }
  }
