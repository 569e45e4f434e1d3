package com.amazon.dee.alexaonwearos.remote;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.amazon.alexa.enablement.common.api.Logger;
import com.amazon.alexa.enablement.common.api.application.ApplicationFactory;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * This helper class handles determining which application (if any) should be notified of particular
 * fitness triggers and how the request to the application should be dispatched
 */
public final class ComponentResolver {
    private static final String TAG = ComponentResolver.class.getSimpleName();

    /**
     * Packages allowed to respond to fitness intents, in order of priority.
     */
    private static List<String> applicationPriorityFilter =
            ImmutableList.of(
                    "com.amazon.alexa.sample.wearos",
                    "com.amazon.alexa.sample.wearos.debug",
                    "com.fossil.wearables.healthtracker",
                    "com.fossil.wearables.healthtracker.staging",
                    "com.fossil.wearables.healthtracker.debug");

    private final Logger logger;

    public ComponentResolver(@NonNull final Logger logger) {
        this.logger = logger;
    }

    /**
     * Find the {@link ComponentExecutor} that a particular {@link Intent} is addressed to. Choosing
     * the {@link ComponentExecutor} is based on the list of whitelisted applications and the order of
     * {@link #applicationPriorityFilter}
     *
     * @param context Used to lookup resolvableInfo
     * @param intent Intent to find resolvableInfo for
     * @return Resolved component for the supplied intent, or null if no prioritized component matches
     */
    public ComponentExecutor getComponentExecutor(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        final Map<String, ComponentInfo> infos = new HashMap<>();

        // Results are gathered in the order activities, services, receivers and keyed by package.
        // A later kind overwrites an earlier one for the same package, so a package with both an
        // activity and a service resolves to its service. Broadcast receivers come back with
        // activityInfo set, so they are stored as ActivityInfo.
        Stream.concat(
                        packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
                                .stream(),
                        Stream.concat(
                                packageManager.queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER)
                                        .stream(),
                                packageManager.queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER)
                                        .stream()))
                .forEach(
                        resolveInfo -> {
                            logger.d(TAG, "Checking against resolveInfo: " + resolveInfo);
                            if (resolveInfo.activityInfo != null) {
                                logger.d(TAG, "Using activity resolveInfo: " + resolveInfo.activityInfo);
                                infos.put(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo);
                            } else if (resolveInfo.serviceInfo != null) {
                                // A service that is not exported or not enabled is skipped, and
                                // any activity already stored for that package stays in place.
                                if (!resolveInfo.serviceInfo.exported || !resolveInfo.serviceInfo.enabled) {
                                    logger.w(
                                            TAG, "Potential service is not exported: " + resolveInfo.serviceInfo);
                                } else {
                                    logger.d(TAG, "Using service resolveInfo: " + resolveInfo.serviceInfo);
                                    infos.put(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo);
                                }
                            }
                        });

        // The first listed package with a stored component wins. If nothing resolved, or nothing
        // came from a listed package, the method returns null.
        for (String packageName : applicationPriorityFilter) {
            logger.d(TAG, "Checking for componentInfo for " + packageName);
            ComponentInfo componentInfo = infos.getOrDefault(packageName, null);

            if (componentInfo != null) {
                logger.d(
                        TAG,
                        "Returning ComponentExecutor with info: "
                                + componentInfo);

                return new ComponentExecutor(intent, componentInfo);
            }
        }
        logger.d(TAG, "Did not find any prioritized components");
        return null;
    }

    /**
     * Obtain the {@link IRemoteApplication} that the given {@link Intent} should be submitted to.
     *
     * @param context Used to obtain a reference to the {@link PackageManager}
     * @param intent Intent to be delivered to an application
     * @return Destination application
     * @throws RuntimeException If no valid destination can be found
     */
    public IRemoteApplication getDestinationApplication(Context context, Intent intent)
            throws RuntimeException {
        // A null result becomes an unchecked exception here, so callers must handle a
        // RuntimeException rather than test for null.
        ComponentExecutor bestComponentExecutor = getComponentExecutor(context, intent);
        if (bestComponentExecutor == null) {
            throw new RuntimeException("No application found for fitness intent");
        }

        // Only the package name of the chosen component is used; nothing is started here.
        IRemoteApplication destinationApplication =
                ApplicationFactory.getRemoteApplication(
                        bestComponentExecutor.getComponentInfo().packageName);
        logger.d(
                TAG,
                String.format(
                        "Destination remote application %s",
                        destinationApplication.getPackageName()));
        return destinationApplication;
    }

    /**
     * Helper class that stores destination information that can be later used to dispatch events.
     */
    public final class ComponentExecutor {
        private final Intent intent;
        private final ComponentInfo componentInfo;

        public ComponentExecutor(Intent intent, ComponentInfo componentInfo) {
            this.intent = intent;
            this.componentInfo = componentInfo;
        }

        public ComponentInfo getComponentInfo() {
            return componentInfo;
        }

        /**
         * Execute a {@link ComponentInfo} with the given Context. Target class is either an Activity if
         * the intent should open the application or a Service if the intent should be directly
         * dispatched
         *
         * @param context Context
         */
        public void execute(Context context) {
            // Makes the intent explicit so only the chosen component receives it. This changes the
            // caller's Intent object itself.
            intent.setComponent(new ComponentName(componentInfo.packageName, componentInfo.name));
            if (componentInfo instanceof ActivityInfo) {
                try {
                    // Required to start an activity from a non-activity context. setFlags replaces
                    // any flags the intent already carried.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    logger.d(
                            TAG,
                            "Starting activity for component and intent: "
                                    + componentInfo
                                    + " "
                                    + intent);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ActivityInfo currentActivityInfo = (ActivityInfo) componentInfo;
                    logger.w(
                            TAG,
                            "Activity not found for "
                                    + currentActivityInfo.name
                                    + "; Attempting to send a broadcast instead");
                    context.sendBroadcast(intent);
                }
            } else if (componentInfo instanceof ServiceInfo) {
                ServiceInfo currentServiceInfo = (ServiceInfo) componentInfo;

                // Start failures are only logged and execute returns normally, so callers cannot
                // tell whether the service was started.
                try {
                    // From Q on, the service is started as a foreground service, which the
                    // platform expects to call startForeground shortly after it starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        logger.d(
                                TAG, "Starting foreground service for component: " + componentInfo);
                        context.startForegroundService(intent);
                    } else {
                        logger.d(TAG, "Starting service for component: " + componentInfo);
                        context.startService(intent);
                    }
                }
                //Thrown if an app is in a state where the service can not be started (such as not in the foreground in a state when services are allowed)
                catch (IllegalStateException ise) {
                    logger.e(
                            TAG, currentServiceInfo.name + " is in a state where the service can not be started (such as not in the foreground in a state when services are allowed): " + ise);
                }
                //Thrown if either we don't have permission to start a service, or this component doesn't exist
                catch (SecurityException se) {
                    logger.e(
                            TAG, "Either AlexaOnWearOS does not have permission to access " + currentServiceInfo.name + " or it can not be found: " + se);

                }
            }
        }
    }
}
