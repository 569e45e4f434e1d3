package com.amazon.dee.alexaonwearos.utils;

import androidx.annotation.NonNull;

import com.amazon.dee.alexaonwearos.constants.Constants;

/**
 * LocaleIdentifier is a singleton class used to map device locale to a locale supported in AVS.
 */
public final class LocaleIdentifier {
    private static LocaleIdentifier instance = null;

    /**
     * Initializes the LocaleIdentifier instance.
     *
     * @return The {@code LocaleIdentifier} instance.
     */
    @NonNull
    public static synchronized LocaleIdentifier getInstance() {
        if (null != instance) {
            return instance;
        }
        instance = new LocaleIdentifier();
        return instance;
    }

    /**
     * Looks for a supported locale which matches the device locale.
     * If there is no matching AVS locale, then a fallback locale is used.
     * If no fallback locale is found, then the default locale of en-US is used.
     *
     * @param deviceLocale Current device locale.
     * @return AVS supported locale.
     */
    public String getAVSSupportedLocale(String deviceLocale) {
        // Lookup order is an exact supported locale, then FALLBACK_LOCALE_MAP, then en-US.
        if (Constants.SupportedLocales.contains(deviceLocale)) {
            return deviceLocale;
        } else {
            if (Constants.FALLBACK_LOCALE_MAP.containsKey(deviceLocale)) {
                return Constants.FALLBACK_LOCALE_MAP.get(deviceLocale);
            } else {
                return Constants.SupportedLocales.EN_US.getLocale();
            }
        }
    }
}
