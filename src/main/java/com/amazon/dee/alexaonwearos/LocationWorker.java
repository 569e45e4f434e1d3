/*
 * Runs as a one-shot WorkManager job that reads the device's current location and passes it to
 * DeviceGeolocationDAL as a JSON string. Without location permission it fails at once. With
 * permission, it blocks on the location task, so success or failure is reported only after the DAL
 * has been notified or the task has failed.
 */
package com.amazon.dee.alexaonwearos;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazon.dee.alexaonwearos.dalandroidimplementation.DeviceGeolocationDAL;
import com.amazon.dee.alexaonwearos.logging.Log;
import com.amazon.dee.alexaonwearos.utils.Utils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;

public class LocationWorker extends Worker {
    private static final String TAG = LocationWorker.class.getSimpleName();

    public LocationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.info(TAG, "Location worker doWork");

        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        if (Utils.isLocationPermissionGranted(getApplicationContext())) {
            // Uses balanced-power accuracy. The token never reports a cancellation, so the request
            // runs until it completes.
            Task<Location> locationRequest = fusedLocationProviderClient.getCurrentLocation(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, new CancellationToken() {
                @Override
                public boolean isCancellationRequested() {
                    return false;
                }
                @Override
                public CancellationToken onCanceledRequested(@NonNull OnTokenCanceledListener onTokenCanceledListener) {
                    return null;
                }
            }).addOnSuccessListener((location) -> {
                // An empty string is passed on when no location is available.
                String locationJSON = "";
                if (location != null) {
                    Log.info(TAG, "getCurrentLocation is available");
                    // For example, latitude 10.5, longitude 20.25 and accuracy 15.0 give
                    // {"coordinate":{"latitudeInDegrees":10.5,"longitudeInDegrees":20.25,"accuracyInMeters":15.0}}.
                    locationJSON =
                            "{\"coordinate\":" +
                                    "{\"latitudeInDegrees\":" + location.getLatitude() +
                                    ",\"longitudeInDegrees\":" + location.getLongitude() +
                                    ",\"accuracyInMeters\":" + location.getAccuracy() + "}}";
                } else {
                    Log.info(TAG, "getCurrentLocation is not available");
                }
                // Reached on every successful task, whether or not it held a location.
                DeviceGeolocationDAL.getInstance().notifyLocationChangedOnDevice(locationJSON);
            });

            try {
                // The work is done only once the request is, so the location is handed on first.
                Tasks.await(locationRequest);
            } catch (ExecutionException | InterruptedException e) {
                // A failed task comes through as an ExecutionException, and the success listener
                // does not run, so the DAL is not notified.
                Log.error(TAG, "getCurrentLocation failed: " + e.getMessage());
                return Result.failure();
            }
            return Result.success();
        }

        // Permission is only checked here, never requested, so a job without it simply fails.
        return Result.failure();
    }
}
