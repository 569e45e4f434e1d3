package com.amazon.dee.alexaonwearos.dalandroidimplementation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.amazon.dee.alexaonwearos.LocationWorker;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.observer.ComponentListener;
import com.amazon.dee.alexaonwearos.observer.ComponentRouter;
import com.amazon.dee.alexaonwearosv2jni.javabridge.AbstractDeviceGeolocation;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;

/**
 * provides the abstract device Geolocation information for WearOS.
 */
public class DeviceGeolocationDAL extends AbstractDeviceGeolocation {
    private static final String TAG = DeviceGeolocationDAL.class.getSimpleName();

    private static DeviceGeolocationDAL instance;

    private Context context;

    /**
     * The last fix is kept in static fields, which stay at 0.0 until a location has arrived.
     */
    private static double longitude = 0.0;
    private static double latitude = 0.0;
    private static double accuracy = 0.0;
    private String locationCoordinates = "";

    /**
     * Released either by the LocationAquired event or by a failed lookup. getLastLocation replaces
     * it on every call.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(Constants.COUNT_DOWN_LATCH_INIT);

    /**
     * Sets the context of DeviceGeolocationDAL.
     *
     * @param context contains context of application
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Handles the DeviceGeolocationDAL singleton instance.
     *
     * @return instance of DeviceGeolocationDAL
     */
    public static DeviceGeolocationDAL getInstance() {
        if(instance != null)
            return instance;

        instance = new DeviceGeolocationDAL();
        return instance;
    }

    /**
     * Gets the Device geo location information provided on query by Alexa Component.
     * The location itself is fetched in the background by LocationWorker.
     *
     * @return empty string
     */
    @Override
    public String getDeviceGeolocation() {
        // The LocationAquired listener is removed and registered again on each query. It counts
        // down whichever latch is current when the event fires.
        ComponentRouter.getInstance().stopListening("LocationAquired");
        ComponentRouter.getInstance().listenTo("LocationAquired", new ComponentListener(event -> notifyCoundownLatch()));

        try {
            // The lookup runs as a one-time WorkManager job. This method returns an empty string
            // immediately and never carries the location itself.
            OneTimeWorkRequest locationRequest = new OneTimeWorkRequest.Builder(LocationWorker.class).build();
            WorkManager.getInstance(context).enqueue(locationRequest);
        } catch (IllegalStateException e) {
            // A failure to enqueue is only logged, and the query still returns an empty string.
            Log.error(TAG, "Error while creating Location worker request " + e.getMessage());
        }

        return "";
    }

    private void notifyCoundownLatch() {
        countDownLatch.countDown();
    }

    /**
     * Gets the last saved location coordinates
     *
     * @return provides the last saved device location information
     */
    public String getLastLocation() {
        // A fresh latch for this lookup, released by LocationAquired or by the failure listener.
        countDownLatch = new CountDownLatch(Constants.COUNT_DOWN_LATCH_INIT);
        // Without fine location permission, returns an empty string at once and waits on nothing.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FusedLocationProviderClient fusedLocationProvider = LocationServices.getFusedLocationProviderClient(context);
            Task<Location> locationTask = fusedLocationProvider.getLastLocation();
            locationTask.addOnSuccessListener(location -> {
                if (location != null) {
                    Log.info(TAG,"getLastLocation available");
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    accuracy = location.getAccuracy();
                    // Produces, for example,
                    // {"coordinate":{"latitudeInDegrees":1.5,"longitudeInDegrees":2.5,"accuracyInMeters":10.0}}.
                    locationCoordinates = "{\"coordinate\":{\"latitudeInDegrees\":" +
                            latitude + ",\"longitudeInDegrees\":" + longitude + ",\"accuracyInMeters\":" + accuracy + "}}";
                } else {
                    Log.info(TAG,"getLastLocation not available");
                    locationCoordinates = "";
                }
                // Fires whether or not a location was found, so the waiting caller is released in
                // both cases.
                ComponentRouter.getInstance().trigger("LocationAquired");
            });

            locationTask.addOnFailureListener(e -> {
                Log.error(TAG, "onFailure: " + e.getLocalizedMessage());
                // Release the waiting caller so a failed lookup does not block forever
                locationCoordinates = "";
                countDownLatch.countDown();
            });

            try {
                // Waits with no timeout. Task listeners run on the main thread by default, so
                // calling this from the main thread would never be released.
                countDownLatch.await();
            } catch (InterruptedException e) {
                // On interrupt, returns whatever locationCoordinates holds at that moment.
                e.printStackTrace();
            }
            return locationCoordinates;
        }
        return "";
    }

    /**
     * Location enablement changes are not applied on the device; this always reports success.
     *
     * @param enablement indicates the integer represented as string
     * @return true
     */
    @Override
    protected boolean updateAVSLocationEnablementChangedOnDevice(String enablement) {
        return true;
    }
}
