/*
 * Displays a weather card from a WeatherDeserializer payload. setWeatherCardPayload stores the
 * payload and renders at once if the fragment is resumed; otherwise onResume renders it later.
 * Rendering works in steps. It takes the condition name from the icon URL's file name and picks a
 * background from that name plus the current hour. It then derives the text color from the
 * background and fills the current-weather views and up to seven forecast rows, posting most view
 * updates to each view's queue. Finally it scrolls back to the top after the next layout. Clicking
 * the description switches it between three ellipsized lines and full text.
 */
package com.amazon.dee.alexaonwearos.views;

import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.guihelper.WeatherDeserializer;
import com.amazon.dee.alexaonwearos.guihelper.WeatherIconAndBackgroundMapping;
import com.amazon.dee.alexaonwearos.logging.Log;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/*
 * Fragment class handling Weather template cards.
 * This will display current weather of a location
 */

public class WeatherFragment extends Fragment {
    private static final String TAG = WeatherFragment.class.getSimpleName();
    private View mView;
    /**
     * Caps the forecast rows at seven, matching the seven row layouts and the seven columns of
     * dailyWeatherViews.
     */
    private final static int ONE_WEEK = 7;
    /**
     * View ids indexed [kind][day]: row 0 is the day label, row 1 the icon, row 2 the high
     * temperature and row 3 the low temperature, for days 1 to 7.
     */
    private int[][] dailyWeatherViews;
    /**
     * Value getIconResource returns when no drawable matches a condition; in that case the icon
     * view is left as it was.
     */
    private static final int INVALID_ICON_ID = -1;
    private static final int WEATHER_DESCRIPTION_MAX_LINES = 3;
    /**
     * Stays null until setWeatherCardPayload is called; onResume skips rendering while it is null.
     */
    private WeatherDeserializer weatherInfo;
    private boolean cardEnable = false;
    private TextView weatherDescriptionTextView;
    private TextView weatherLocationTextView;
    private ScrollView weatherScrollView;
    /**
     * Resolved color value, read by a posted runnable when it sets the frame background.
     */
    private int backgroundColor;
    /**
     * Color resource id chosen by the background mapping; getTextColor compares it against the
     * night color to pick white or dark text.
     */
    private int backgroundColorId;
    /**
     * Resolved text color that every posted setter reads when it runs, so it must be assigned
     * before those runnables execute.
     */
    private int textColorCode;

    public WeatherFragment() {
        // Fills the id table at construction, so it exists before any render looks views up by day
        // index.
        initDailyWeatherViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, since the container adds it; mView is kept for the
        // findViewById calls made during rendering.
        mView = inflater.inflate(R.layout.fragment_weather, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        weatherScrollView = view.findViewById(R.id.weather_scrollview);
        weatherDescriptionTextView = view.findViewById(R.id.weather_description_textview);
        weatherLocationTextView = view.findViewById(R.id.weather_current_location_textView);
        weatherScrollView.requestFocus();
        
        weatherDescriptionTextView.setOnClickListener(v -> {
            Log.debug(TAG, "Weather description clicked");
            int currentMaxLines = weatherDescriptionTextView.getMaxLines();
            int currentLines = weatherDescriptionTextView.getLineCount();
            // Expands only when the view is at the three-line limit and its last line has
            // ellipsized characters. Otherwise it resets to three lines with an end ellipsis, so
            // text that fits in two lines stays unchanged when clicked.
            if (currentMaxLines == WEATHER_DESCRIPTION_MAX_LINES &&
                    weatherDescriptionTextView.getLayout().getEllipsisCount(currentLines-1) > 0) {
                // expand
                weatherDescriptionTextView.setEllipsize(null);
                // Integer.MAX_VALUE removes the line limit so the whole description shows.
                weatherDescriptionTextView.setMaxLines(Integer.MAX_VALUE);
                Log.debug(TAG, "Weather description expanded");
            } else {
                weatherDescriptionTextView.setMaxLines(WEATHER_DESCRIPTION_MAX_LINES);
                weatherDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
                Log.debug(TAG, "Weather description contracted");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing to draw until a payload has arrived.
        if (weatherInfo == null) {
            return;
        }
        renderWeatherCard();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A detached fragment reports the card as disabled until a new payload or a setCardEnable
        // call turns it on again.
        cardEnable = false;
        Log.debug(TAG, "In onDetach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug(TAG, "In onDestroy");
    }

    /**
     * Set if the weather card is enabled
     *
     * @param enable indicating if the weather card is enabled
     */
    public void setCardEnable(boolean enable) {
        Log.debug(TAG, " setCardEnable: " + enable);
        cardEnable = enable;
    }

    /**
     * Get if the weather card is enabled
     *
     * @return cardEnable indicating if the weather card is enabled
     */
    public boolean getCardEnable() {
        Log.debug(TAG, " getCardEnable: " + cardEnable);
        return cardEnable;
    }

    /**
     * Set the weather payload for the weather card and enable the card
     *
     * @param payload Weather payload to be displayed in the weather card
     */
    public void setWeatherCardPayload(WeatherDeserializer payload) {
        weatherInfo = payload;
        cardEnable = true;
        // this should render the weather card now instead of waiting for the next resume()
        if (isResumed()) {
            renderWeatherCard();
        }
    }

    // Render the weather card
    private void renderWeatherCard() {
        // Only the first source URL of the current-weather icon is used to get the condition name.
        String iconDescription = getIconDescription(weatherInfo.getCurrentWeatherIcon().getSources().get(0).getUrl());
        Date date = new Date(System.currentTimeMillis());
        int currentHour = date.getHours();
        // Builds a 12-hour label for the mapping, e.g. hour 0 gives "12 AM", 12 gives "12 PM" and
        // 13 gives "1 PM".
        String time = (currentHour % 12 == 0 ? 12 : (currentHour % 12)) + " " + (currentHour >= 12 ? "PM" : "AM");
        backgroundColorId = WeatherIconAndBackgroundMapping.getBackgroundInformation(time, iconDescription);
        backgroundColor = getBackgroundColor(backgroundColorId);
        // Its setters are posted and read backgroundColor and textColorCode when they run, not
        // when they are queued.
        initCurrentWeatherLayout(iconDescription);
        textColorCode = getTextColor(backgroundColorId);
        addDailyLayout();
        resetScrollLocation();
    }

    // set the scroll location back to top of the screen after the next layout
    private void resetScrollLocation() {
        ViewTreeObserver scrollViewTreeObserver = weatherScrollView.getViewTreeObserver();
        // One-shot listener: after the next global layout it scrolls to the top, then removes
        // itself so later layouts keep the user's scroll position.
        scrollViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                weatherScrollView.scrollTo(0, 0);
                scrollViewTreeObserver.removeOnGlobalLayoutListener(this);
            }
        });
    }

    // iterate through the daily forecast list and display corresponding icons and texts
    private void addDailyLayout() {
        int size = weatherInfo.getForecastList().size();
        // A forecast list of ten days shows seven rows; three days shows three rows and hides the
        // rest below.
        size = (size > ONE_WEEK) ? ONE_WEEK:size;
        int[] layout = {R.id.layout_day1, R.id.layout_day2, R.id.layout_day3, R.id.layout_day4,
                R.id.layout_day5,R.id.layout_day6, R.id.layout_day7};
        for (int i=0; i < size; i++ ) {
            // A row that an earlier, shorter forecast hid shows again.
            View row = mView.findViewById(layout[i]);
            row.post(() -> row.setVisibility(View.VISIBLE));
            TextView day = mView.findViewById(dailyWeatherViews[0][i]);
            ImageView icon = mView.findViewById(dailyWeatherViews[1][i]);
            TextView highTemp = mView.findViewById(dailyWeatherViews[2][i]);
            TextView lowTemp = mView.findViewById(dailyWeatherViews[3][i]);
            // Forecast i fills row i, using column i of dailyWeatherViews.
            WeatherDeserializer.DailyForecast dailyForecast = weatherInfo.getForecastList().get(i);
            String iconDescription = getIconDescription(dailyForecast.getImage().getSources().get(0).getUrl());
            // Rows are reused between cards, so an unmapped condition leaves the icon from the
            // previous card in place.
            if (WeatherIconAndBackgroundMapping.getIconResource(iconDescription) != INVALID_ICON_ID) {
                icon.post(() -> icon.setImageResource(
                        WeatherIconAndBackgroundMapping.getIconResource(iconDescription)));
            }
            highTemp.post(() -> {
                highTemp.setText(dailyForecast.getHighTemperature());
                highTemp.setTextColor(textColorCode);
            });
            lowTemp.post(() -> {
                lowTemp.setText(dailyForecast.getLowTemperature());
                lowTemp.setTextColor(textColorCode);
            });
            day.post(() -> {
                day.setText(dailyForecast.getDay());
                day.setTextColor(textColorCode);
            });
        }
        // Rows past the forecast count are hidden, e.g. five days hides layout_day6 and
        // layout_day7. Posted like the setters above, as a card told while the fragment is resumed
        // renders on the thread that told it.
        if (size < ONE_WEEK) {
            for (; size < ONE_WEEK; size++) {
                View hiddenRow = mView.findViewById(layout[size]);
                hiddenRow.post(() -> hiddenRow.setVisibility(View.GONE));
            }
        }
    }

    // display current weather information
    private void initCurrentWeatherLayout(String iconDescription) {
        FrameLayout frameLayout = mView.findViewById(R.id.weather_frameLayout);
        ImageView currentIcon = mView.findViewById(R.id.weather_currentIcon);
        TextView curTemp = mView.findViewById(R.id.weather_current_temp);
        TextView highTemp = mView.findViewById(R.id.weather_current_highest_temp);
        TextView lowTemp = mView.findViewById(R.id.weather_current_lowest_temp);
        TextView location = mView.findViewById(R.id.weather_current_location_textView);
        frameLayout.post(() -> {
            frameLayout.setBackgroundColor(backgroundColor);
            Log.debug(TAG, "Background color: " + backgroundColor);
        });
        // With no mapped drawable, the current icon keeps whatever image it already had.
        if (WeatherIconAndBackgroundMapping.getIconResource(iconDescription) != INVALID_ICON_ID) {
            currentIcon.post(() -> {
                currentIcon.setImageResource(WeatherIconAndBackgroundMapping.getIconResource(iconDescription));
            });
        }
        curTemp.post(() -> {
            curTemp.setText(weatherInfo.getCurrentWeather());
            curTemp.setTextColor(textColorCode);
        });
        highTemp.post(() -> {
            highTemp.setText(weatherInfo.getHighTemperature().getValue());
            highTemp.setTextColor(textColorCode);
        });
        lowTemp.post(() -> {
            lowTemp.setText(weatherInfo.getLowTemperature().getValue());
            lowTemp.setTextColor(textColorCode);
        });
        weatherDescriptionTextView.post(() -> {
            String description = weatherInfo.getDescription();
            // A null description hides the view; a later card that has a description makes it
            // visible again.
            if (description == null) {
                Log.debug(TAG, "Weather Description data invalid");
                weatherDescriptionTextView.setVisibility(View.GONE);
            } else {
                weatherDescriptionTextView.setVisibility(View.VISIBLE);
                weatherDescriptionTextView.setText(description);
                weatherDescriptionTextView.setTextColor(textColorCode);
            }
        });
        location.post(() -> {
            // The location line shows the payload's main title.
            location.setText(weatherInfo.getTitle().getMainTitle());
            location.setTextColor(textColorCode);
        });
    }

    // initialize the 2D array mapping daily forecast
    private void initDailyWeatherViews() {
            // Row order matters because addDailyLayout reads index 0 as day, 1 as icon, 2 as high
            // and 3 as low.
            dailyWeatherViews = new int[][]{{R.id.day1_day, R.id.day2_day, R.id.day3_day, R.id.day4_day, R.id.day5_day, R.id.day6_day, R.id.day7_day},
                                            {R.id.day1_icon, R.id.day2_icon, R.id.day3_icon, R.id.day4_icon, R.id.day5_icon, R.id.day6_icon, R.id.day7_icon},
                                            {R.id.day1_highTemp, R.id.day2_highTemp, R.id.day3_highTemp, R.id.day4_highTemp, R.id.day5_highTemp, R.id.day6_highTemp, R.id.day7_highTemp},
                                            {R.id.day1_lowTemp, R.id.day2_lowTemp, R.id.day3_lowTemp, R.id.day4_lowTemp, R.id.day5_lowTemp, R.id.day6_lowTemp, R.id.day7_lowTemp}};
    }

    /**
     * Return font color based on different background color. Night background color ==> white, others ==> dark
     *
     * @param backgroundColorId color id of background
     * @return font color code
     */
    private int getTextColor(int backgroundColorId) {
        // Only the night background gets white text; every other background id gets the dark text
        // color.
        int textColor = (backgroundColorId == R.color.colorWeatherBackgroundNight ?
                            R.color.colorWhite:R.color.colorTextDark);
        return getResources().getColor(textColor, null);
    }

    /**
     * Return weather condition description string
     *
     * @param imageUrl image url, whose file name contains the weather condition
     * @return weather condition description
     */
    private String getIconDescription(String imageUrl) {
        List<String> substrings = Arrays.asList(imageUrl.split("/"));
        // Takes the last path segment and cuts it at its first dot, e.g. "a/b/sunny.png" gives
        // "sunny" and "x.y.png" gives "x"; a URL with no slash is cut the same way.
        return substrings.get(substrings.size()-1).split("\\.")[0];
    }

    /**
     * Return background color
     *
     * @param backgroundColorId background color id
     * @return background color code
     */
    private int getBackgroundColor(int backgroundColorId) {
        // Resolves the resource id to a color value with no theme.
        return getResources().getColor(backgroundColorId, null);
    }
}
