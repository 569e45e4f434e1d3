package com.amazon.dee.alexaonwearos.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.amazon.dee.alexaonwearos.AlexaOnWearOSApplication;
import com.amazon.dee.alexaonwearos.logging.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class which handles reading/writing values from/to the EncryptedSharedPreferences.
 */

public class EncryptedStorage {

    private static final String TAG = EncryptedStorage.class.getSimpleName();
    /**
     * One lazily created instance, bound to the application context rather than any caller's
     * context.
     */
    private static EncryptedStorage instance;

    private Context context;
    private SharedPreferences encryptedSharedPreferences = null;

    public void setContext(Context context) {
        this.context = context;
    }

    public static EncryptedStorage getInstance() {
        if (instance == null) {
            instance = new EncryptedStorage();
            instance.setContext(AlexaOnWearOSApplication.getContext());
        }

        return instance;
    }

    /**
     * A failed creation leaves the field null, so creation is tried again on the next operation.
     */
    private SharedPreferences initializeOrGetEncryptedSharedPreferences() {
        if (encryptedSharedPreferences == null) {
            encryptedSharedPreferences = initializeEncryptedSharedPreferences();
        }
        return encryptedSharedPreferences;
    }

    private SharedPreferences initializeEncryptedSharedPreferences() {
        SharedPreferences encryptedSharedPreferences = null;

        try {
            // Keys are encrypted with AES256-SIV, which is deterministic, so the same key always
            // maps to the same stored entry and lookups work. Values use AES256-GCM under a master
            // key held in the Android Keystore and created on first use.
            encryptedSharedPreferences =
                    EncryptedSharedPreferences.create(
                            "auth_secret_shared_prefs",
                            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                            context,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    );

        } catch (GeneralSecurityException | IOException e) {
            // On failure null is returned. Every operation then reports failure: false, "" or an
            // empty map.
            Log.error(TAG, "EncryptedSharedPreferences initialization failed " + e.getMessage());
        }

        return encryptedSharedPreferences;
    }

    /**
     * Writes a value to the representative key in EncryptedSharedPreferences.
     * @param key Key to save.
     * @param value Value to save.
     * @return Whether or not the value was successfully written.
     */
    public boolean write(String key, String value) {
        // Initialize secure prefs before operation.
        SharedPreferences encryptedSharedPreferences = initializeOrGetEncryptedSharedPreferences();

        if (encryptedSharedPreferences != null) {
            SharedPreferences.Editor prefsEditor = encryptedSharedPreferences.edit();
            prefsEditor.putString(key, value);
            // Return result of operation.
            return prefsEditor.commit();
        } else {
            Log.error(TAG, "SharedPreferences initialization failed on write");
            return false;
        }
    }

    /**
     * Reads a value by key from the SharedPreferences.
     * @param key Unique value of data defined by developer.
     * @return Returns the respective value of the key (or an empty string if it cannot be read).
     */
    public String read(String key) {
        // Initialize secure prefs before operation.
        SharedPreferences encryptedSharedPreferences = initializeOrGetEncryptedSharedPreferences();

        // With "" as default, a missing key, a failed read and a stored empty string all look the
        // same to callers.
        String value = "";
        if (encryptedSharedPreferences != null) {
            try {
                value = encryptedSharedPreferences.getString(key, "");
            } catch (SecurityException e) {
                Log.error(TAG, "EncryptedSharedPreferences getString failed " + e.getMessage());
            }
        } else {
            Log.error(TAG, "SharedPreferences initialization failed on read");
        }

        return value;
    }

    /**
     * Reads all key-value pairs from the SharedPreferences.
     * @return Returns all saved key-values in a Map of String and String.
     */
    public Map<String, String> readAll() {
        // Initialize secure prefs before operation.
        SharedPreferences encryptedSharedPreferences = initializeOrGetEncryptedSharedPreferences();

        Map<String, String> allSharedPreferences = new HashMap<>();
        if (encryptedSharedPreferences != null) {
            Map<String, ?> allSharedPreferencesWildType = new HashMap<String, Object>();
            try {
                // If getAll throws, the loop below runs over the empty map and an empty result is
                // returned.
                allSharedPreferencesWildType = encryptedSharedPreferences.getAll();
            } catch (SecurityException e) {
                Log.error(TAG, "EncryptedSharedPreferences getAll failed " + e.getMessage());
            }
            for (Map.Entry<String, ?> entry : allSharedPreferencesWildType.entrySet()) {
                // Values are converted with toString, so any non-string entry comes back in its
                // string form.
                allSharedPreferences.put(entry.getKey(), entry.getValue().toString());
            }
        } else {
            Log.error(TAG, "SharedPreferences initialization failed on readAll");
        }

        return allSharedPreferences;
    }

    /**
     * Removes key from the SharedPreferences.
     * @param key Value to remove.
     * @return Value of edit commit operation.
     */
    public boolean remove(String key) {
        // Initialize secure prefs before operation.
        SharedPreferences encryptedSharedPreferences = initializeOrGetEncryptedSharedPreferences();

        if (encryptedSharedPreferences != null) {
            SharedPreferences.Editor prefsEditor = encryptedSharedPreferences.edit();
            prefsEditor.remove(key);
            return prefsEditor.commit();
        } else {
            Log.error(TAG, "SharedPreferences initialization failed on remove");
            return false;
        }
    }

    /**
     * Attempts to clear all entries except the serial from EncryptedSharedPreferences.
     * @return Whether or not the clear operation was commited.
     */
    public boolean clear() {
        // Initialize secure prefs before operation.
        SharedPreferences encryptedSharedPreferences = initializeOrGetEncryptedSharedPreferences();

        boolean result = false;

        if (encryptedSharedPreferences != null) {
            SharedPreferences.Editor prefsEditor = encryptedSharedPreferences.edit();
            Map<String, ?> allSharedPreferencesWildType = new HashMap<String, Object>();
            try {
                allSharedPreferencesWildType = encryptedSharedPreferences.getAll();
            } catch (SecurityException e) {
                Log.error(TAG, "EncryptedSharedPreferences getAll failed " + e.getMessage());
                // Return early as the entries cannot be read
                return false;
            }
            for (Map.Entry<String, ?> entry : allSharedPreferencesWildType.entrySet()) {
                // Keep the serial entry
                if (!entry.getKey().equals("serial")) {
                    prefsEditor.remove(entry.getKey());
                }
            }
            // All removals are applied in a single commit.
            result = prefsEditor.commit();
        } else {
            Log.error(TAG, "SharedPreferences initialization failed on clear");
        }
        return result;
    }
}
