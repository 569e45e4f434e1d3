/*
 * Keeps a fixed registry of known applications and answers lookups against it. Each entry holds a
 * name, a package name, version 1.0.0 and a fingerprint. The static block fills APPLICATION_MAP,
 * keyed by package name, and PACKAGE_MAP, which maps each application name to its base package
 * name. Lookups by package name read APPLICATION_MAP directly. Lookups by id first build a package
 * name from an application name and a build type through PACKAGE_MAP. The remote variants copy a
 * registry entry without its fingerprint.
 */
package com.amazon.alexa.enablement.common.api.application;

import com.amazon.alexa.enablement.common.api.Version;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationFactory {

    /**
     * These application names are the keys of PACKAGE_MAP and the names carried by the entries
     * below.
     */
    public static final String RIVERWING = "RiverWing";
    public static final String ALEXA = "AlexaOnWearOS";
    public static final String SAMPLE_APP = "SampleApp";

    /**
     * All entries share version 1.0.0, and each entry's package name is also its key in
     * APPLICATION_MAP.
     */
    public static final IVerifiableApplication RIVERWING_PROVIDER_PROD = VerifiableApplication.builder()
            .withName(RIVERWING)
            .withPackageName("com.fossil.wearables.healthtracker")
            .withVersion(new Version(1, 0, 0))
            .withFingerprint("A0697BB9BD7815FFCFD8CFC4685674D00865F09B86FF1C0D32FD688D87185F88")
            .build();
    /**
     * The debug and staging entries carry the same fingerprint and differ only in package name.
     */
    public static final IVerifiableApplication RIVERWING_PROVIDER_DEBUG = VerifiableApplication.builder()
            .withName(RIVERWING)
            .withPackageName("com.fossil.wearables.healthtracker.debug")
            .withVersion(new Version(1, 0, 0))
            .withFingerprint("D7D665343884627B9FA544154DEF093889D19FA8AB1F2AB21FFB50928D11402E")
            .build();
    public static final IVerifiableApplication RIVERWING_PROVIDER_STAGING = VerifiableApplication.builder()
            .withName(RIVERWING)
            .withPackageName("com.fossil.wearables.healthtracker.staging")
            .withVersion(new Version(1, 0, 0))
            .withFingerprint("D7D665343884627B9FA544154DEF093889D19FA8AB1F2AB21FFB50928D11402E")
            .build();

    public static final IVerifiableApplication ALEXA_WEAR_OS_PROD = VerifiableApplication.builder()
            .withName(ALEXA)
            .withPackageName("com.amazon.dee.alexaonwearos")
            .withVersion(new Version(1, 0, 0))
            .withFingerprint("2f19adeb284eb36f7f07786152b9a1d14b21653203ad0b04ebbf9c73ab6d7625")
            .build();
    /**
     * This entry shares its package name with the entry above, so both sit in one list under that
     * key, with this one second.
     */
    public static final IVerifiableApplication ALEXA_WEAR_OS_PRE_PROD = VerifiableApplication.builder()
            .withName(ALEXA)
            .withPackageName("com.amazon.dee.alexaonwearos")
            .withVersion(new Version(1, 0, 0))
            .withFingerprint("7cac391937981b6134bdce1fd9834c253181f5abf91ded6078210d0f91ace360")
            .build();
    public static final IVerifiableApplication ALEXA_WEAR_OS_DEBUG = VerifiableApplication.builder()
            .withName(ALEXA)
            .withPackageName("com.amazon.dee.alexaonwearos.debug")
            .withVersion(new Version(1, 0, 0))
            .withFingerprint("7cac391937981b6134bdce1fd9834c253181f5abf91ded6078210d0f91ace360")
            .build();

    public static final IVerifiableApplication SAMPLE_DEBUG = VerifiableApplication.builder()
            .withName(SAMPLE_APP)
            .withPackageName("com.amazon.alexa.sample.wearos.debug")
            .withVersion(new Version(1, 0, 0))
            .withFingerprint("189f8fade98ce7f35840681add9da511c6ab075ec504793ba6002cbd81abed7c")
            .build();

    public static final IVerifiableApplication SAMPLE_PROD = VerifiableApplication.builder()
            .withName(SAMPLE_APP)
            .withPackageName("com.amazon.alexa.sample.wearos")
            .withVersion(new Version(1, 0, 0))
            .withFingerprint("aae7c41fdd6d21f34917547d8062c734695a48223e044b19eb00b21fd5d5da89")
            .build();

    /**
     * Each value is a fixed-size Arrays.asList list, and its first element is what the
     * single-result lookups return.
     */
    public static final Map<String, List<IVerifiableApplication>> APPLICATION_MAP = new HashMap<>();

    /**
     * Each value is the base package name for the prod build type; other build types append a dot
     * and the build type to it.
     */
    public static final Map<String, String> PACKAGE_MAP;

    static {
        // Suffixed package names get their own keys, so getVerifiableApplicationById can reach
        // them as base + "." + buildType.
        APPLICATION_MAP.put("com.fossil.wearables.healthtracker", Arrays.asList(RIVERWING_PROVIDER_PROD));
        APPLICATION_MAP.put("com.fossil.wearables.healthtracker.debug", Arrays.asList(RIVERWING_PROVIDER_DEBUG));
        APPLICATION_MAP.put("com.fossil.wearables.healthtracker.staging", Arrays.asList(RIVERWING_PROVIDER_STAGING));

        // Of these two entries, get(0) lookups return only the first, and only
        // getVerifiableApplications exposes the second.
        APPLICATION_MAP.put("com.amazon.dee.alexaonwearos", Arrays.asList(ALEXA_WEAR_OS_PROD, ALEXA_WEAR_OS_PRE_PROD));
        APPLICATION_MAP.put("com.amazon.dee.alexaonwearos.debug", Arrays.asList(ALEXA_WEAR_OS_DEBUG));

        APPLICATION_MAP.put("com.amazon.alexa.sample.wearos", Arrays.asList(SAMPLE_PROD));
        APPLICATION_MAP.put("com.amazon.alexa.sample.wearos.debug", Arrays.asList(SAMPLE_DEBUG));

        PACKAGE_MAP = new HashMap<>();
        PACKAGE_MAP.put(ALEXA, "com.amazon.dee.alexaonwearos");
        PACKAGE_MAP.put(RIVERWING, "com.fossil.wearables.healthtracker");
        PACKAGE_MAP.put(SAMPLE_APP, "com.amazon.alexa.sample.wearos");
    }

    /**
     * The argument is looked up as a package-name key, and the result is rebuilt as a
     * RemoteApplication with name, package and version but no fingerprint.
     */
    public static IRemoteApplication getRemoteApplication(String applicationName) {
        final IRemoteApplication verifiableApplication = getVerifiableApplication(applicationName);
        return RemoteApplication.builder()
                .withName(verifiableApplication.getName())
                .withPackageName(verifiableApplication.getPackageName())
                .withVersion(verifiableApplication.getVersion())
                .build();
    }

    /**
     * This builds the same copy, but resolves the entry from an application name and the current
     * build type.
     */
    public static IRemoteApplication getRemoteApplicationById(String applicationId) {
        final IRemoteApplication verifiableApplication = getVerifiableApplicationById(applicationId);
        return RemoteApplication.builder()
                .withName(verifiableApplication.getName())
                .withPackageName(verifiableApplication.getPackageName())
                .withVersion(verifiableApplication.getVersion())
                .build();
    }

    /**
     * An absent key makes get return null, and calling get(0) on that null throws a
     * NullPointerException, which is turned into a null result.
     */
    public static IVerifiableApplication getVerifiableApplication(String applicationName) {
        try {
            return APPLICATION_MAP.get(applicationName).get(0);
        } catch (NullPointerException exception) {
            return null;
        }
    }

    /**
     * For "prod" the package is the PACKAGE_MAP value itself. For any other build type it is that
     * value plus "." plus buildType, so base "p" with "debug" gives "p.debug".
     */
    public static IVerifiableApplication getVerifiableApplicationById(String applicationName, String buildType) {
        String packageName;
        if ("prod".equals(buildType)) {
            packageName = PACKAGE_MAP.get(applicationName);
        } else {
            packageName = PACKAGE_MAP.get(applicationName) + "." + buildType;
        }

        // A package name that was never registered ends in the caught NullPointerException and a
        // null return.
        try {
            return APPLICATION_MAP.get(packageName).get(0);
        } catch (NullPointerException exception) {
            return null;
        }
    }

    /**
     * This returns the shared list itself, or null for an unknown package name. Because the list
     * comes from Arrays.asList, set works but add and remove throw.
     */
    public static List<IVerifiableApplication> getVerifiableApplications(String applicationName) {
        return APPLICATION_MAP.get(applicationName);
    }

    public static IVerifiableApplication getVerifiableApplicationById(String applicationName) {
        return getVerifiableApplicationById(applicationName, getBuildType());
    }

    /**
     * Because this always returns "prod", one-argument id lookups resolve only to base package
     * entries, never to the debug or staging ones.
     */
    public static String getBuildType() {
        return "prod";
    }
}
