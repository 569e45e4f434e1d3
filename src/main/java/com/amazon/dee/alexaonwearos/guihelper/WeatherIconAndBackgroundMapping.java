/*
 * Maps weather icon descriptions to drawable resource ids and chooses a background color resource.
 * getBackgroundInformation picks the color from the icon's category first. An icon in none of the
 * known sets falls back to getTimeBasedBackgroundInformation. That method turns a 12-hour time
 * string into an hour via timeToNumber and compares it with morning and evening thresholds.
 */
package com.amazon.dee.alexaonwearos.guihelper;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.constants.Constants;
import com.amazon.dee.alexaonwearos.logging.Log;

public final class WeatherIconAndBackgroundMapping {
	private static final String TAG = WeatherIconAndBackgroundMapping.class.getSimpleName();

	private WeatherIconAndBackgroundMapping() {
	}

	/**
	 * Returns -1 both when the description is not in the map and when the lookup throws, so
	 * callers see the same value for either case.
	 */
	public static int getIconResource(String iconDescription) {
		int imageResourceId = -1;

		try {
			imageResourceId =
					Constants.WEATHER_ICON_ID_MAP.getOrDefault(iconDescription, -1);
			if (imageResourceId == -1)
				Log.debug(TAG, "Invalid iconDescription");
		} catch (Exception error) {
			Log.error(TAG, "Exception caught while fetching weather icon");
		}

		return imageResourceId;
	}

	public static int getBackgroundInformation(String currentTime, String iconDescription) {
		// The sets are checked in order, so an icon listed as both night and rain gets the night
		// color.
		if (Constants.NIGHT_ICONS.contains(iconDescription)) {
			return R.color.colorWeatherBackgroundNight;
		} else if (Constants.RAIN_ICONS.contains(iconDescription)) {
			return R.color.colorWeatherBackgroundCloudy;
		} else if (Constants.DAY_ICONS.contains(iconDescription)) {
			return R.color.colorWeatherBackgroundClear;
		} else
			Log.debug(TAG, "Corner case background color");

		return getTimeBasedBackgroundInformation(currentTime);
	}

	public static int getTimeBasedBackgroundInformation(String currentTime) {
		int requestedTime;

		requestedTime = timeToNumber(currentTime);

		// Both thresholds are inclusive; any hour outside the range gets the night color.
		if ((requestedTime >= Constants.MORNING_THRESHOLD) && (requestedTime <= Constants.EVENING_THRESHOLD))
			return R.color.colorWeatherBackgroundClear;
		else
			return R.color.colorWeatherBackgroundNight;
	}

	/**
	 * Expects the hour, a space, and an AM/PM suffix in the last two characters. Only the text
	 * before the first space is parsed, so "7 PM" works but "7:30 PM" throws
	 * NumberFormatException. Any suffix other than exactly "PM", including lowercase, takes the AM
	 * branch. 12 PM maps to NOON_MILITARY_TIME and 12 AM to MIDNIGHT. Other hours are scaled by
	 * HOUR_TO_MILITARY_TIME_CONVERSION, and PM hours are also offset by NOON_MILITARY_TIME.
	 */
	public static int timeToNumber(String currentTime) {
		String timePhase = currentTime.substring(currentTime.length() - 2);

		String[] timeData = currentTime.split(" ");
		int hour = Integer.parseInt(timeData[0]);
		if (timePhase.equals("PM"))
			hour = (hour == Constants.NOON_TIME_HOUR) ? Constants.NOON_MILITARY_TIME : Constants.NOON_MILITARY_TIME + (hour * Constants.HOUR_TO_MILITARY_TIME_CONVERSION);
		else
			hour = (hour == Constants.NOON_TIME_HOUR) ? Constants.MIDNIGHT : hour * Constants.HOUR_TO_MILITARY_TIME_CONVERSION;

		return hour;
	}
}
