package com.amazon.dee.alexaonwearos.tar;

import com.amazon.dee.alexaonwearos.AlexaOnWearOSApplication;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.pojos.alertmessages.AlertMessage;
import com.amazon.dee.alexaonwearos.utils.EncryptedStorage;
import com.amazon.dee.alexaonwearos.utils.GsonSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * TAR Local cache class for timers, alarms and reminders.
 */
public final class TARLocalCache {

    private EncryptedStorage encryptedStorage;
    private static final String TAG = TARLocalCache.class.getSimpleName();
    /**
     * The instance is created lazily on the first getInstance call, with no locking.
     */
    private static TARLocalCache instance;

    private TARLocalCache() {
        this.encryptedStorage = EncryptedStorage.getInstance();
        // The application context must already be available when the first instance is built.
        this.encryptedStorage.setContext(AlexaOnWearOSApplication.getContext());
    }

    /**
     * Get the Instance of the TAR Local Cache.
     * @return TARLocalCache
     */
    public static TARLocalCache getInstance() {
        if (null != instance) {
            return instance;
        }
        instance = new TARLocalCache();
        return instance;
    }

    /**
     * Every later call uses the storage passed here in place of the one set in the constructor.
     */
    public void setEncryptedStorage(EncryptedStorage encryptedStorage) {
        this.encryptedStorage = encryptedStorage;
    }

    /**
     * Add or update the alert in the cache.
     * @return boolean value
     */
    public boolean addOrUpdate(AlertMessage alertMessage) {
        String alertMsgJson = GsonSingleton.getInstance().toJson(alertMessage);
        // The key is "alertId#" plus the token, so writing the same token again overwrites the
        // earlier entry. readAll relies on this prefix to tell alerts apart from other entries in
        // the shared storage.
        return encryptedStorage.write("alertId#" + alertMessage.getToken(), alertMsgJson);
    }

    /**
     * Remove the alert from the cache.
     */
    public void remove(String alertToken) {
        // Removing a token that is not cached does nothing except log.
        if(alertExists(alertToken)) {
            encryptedStorage.remove("alertId#" + alertToken);
            Log.d(TAG,"Cache entry was removed");
        }
        else {
            Log.d(TAG,"Alert does not exist");
        }

    }

    /**
     * Method to check if alert exist.
     * @return true or false
     */
    public boolean alertExists(String alertToken){
        String alertMsgJson = encryptedStorage.read("alertId#" + alertToken);
        // An entry stored as an empty string counts as absent.
        if(null != alertMsgJson && !alertMsgJson.isEmpty()) {
            return true;
        }
        else
            return false;
    }

    /**
     * Read the alert message from the alert token.
     * @return AlertMessage
     */
    public AlertMessage readAlert(String alertToken) {
        // A missing key reads as null, which Gson turns into a null AlertMessage.
        String alertMsgJson = encryptedStorage.read("alertId#" + alertToken);
        return GsonSingleton.getInstance().fromJson(alertMsgJson, AlertMessage.class);
    }

    /**
     * Read all the TAR alerts.
     * @return a list of AlertMessages
     */
    public List<AlertMessage> readAll() {
        List<AlertMessage> alertMessages = new ArrayList<>();
        // Values are cast to String, and entries that parse to null are skipped. The list follows
        // the storage's map order, not the trigger time.
        encryptedStorage.readAll().forEach((key, value) -> {
            if (key.startsWith("alertId#")) {
                AlertMessage alertMessage = GsonSingleton.getInstance().fromJson((String)value, AlertMessage.class);
                if (null != alertMessage) {
                    alertMessages.add(alertMessage);
                }
            }
        });
        return alertMessages;
    }

}
