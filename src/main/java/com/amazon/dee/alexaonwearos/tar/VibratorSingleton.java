package com.amazon.dee.alexaonwearos.tar;

import android.content.Context;
import android.os.Vibrator;

/**
 * Holds one Vibrator for the process so the start and stop paths share the same instance.
 */
public class VibratorSingleton {
    private static VibratorSingleton vibratorSingleton = null;
    /**
     * Static, so setVibrator on any instance replaces the Vibrator every caller gets.
     */
    private static Vibrator vibrator;

    /**
     * Gets the singleton instance holding the Vibrator
     *
     * @param context is the context required to get the vibrator
     * @return the singleton instance holding the Vibrator
     */
    public static VibratorSingleton getInstance(Context context) {
        // Only allows one instance of vibrator in the alert application
        if (vibratorSingleton == null) {
            // Only the first caller's context is used; contexts passed later are ignored.
            vibratorSingleton = new VibratorSingleton();
            vibratorSingleton.setVibrator(context);
        }
        return vibratorSingleton;
    }

    /**
     * @param context is the context required to get the vibrator
     */
    public void setVibrator(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * @return a Vibrator object
     */
    public Vibrator getVibrator() {
        return vibrator;
    }
}
