package com.amazon.dee.alexaonwearos.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The service answers with a WeatherTemplate: the speaking screen shows the weather card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout: the description's tap toggle reads its line count
public class WeatherCardTest {

    private final Watch watch = new Watch();

    @Test
    public void weatherTemplateShowsTheWeatherCard() {
        Watch.finishSetup();
        // five forecast days, then a reply whose icons the app has no picture for
        NativeCore.answerNextPress(weather("cloudy", 5, LONG),
                caption("Right now in Seattle it's 60 degrees Fahrenheit with cloudy skies."));
        NativeCore.answerNextPress(weather("tornado", 7, "Windy."));
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        watch.waitForService();

        watch.front().findViewById(R.id.main_alexa_button).performClick();
        Activity screen = watch.waitFor("Seattle");
        // 60° is the current temperature, and 65° and 50° are today's high and low. Day1 has high
        // 60 + 10 * (1 % 2) = 70° and low 40 + 1 = 41°.
        assertTrue(watch.texts().containsAll(java.util.Arrays.asList("60°", "65°", "50°", LONG, "Day1", "70°", "41°", "Day5")));
        // the caption waits behind the card
        assertTrue(watch.texts().stream().noneMatch(text -> text.startsWith("Right now")));
        ImageView icon = screen.findViewById(R.id.weather_currentIcon);
        // Drawables are matched by the resource they were created from. The icon name cloudy must
        // give ic_cloudy both for the current icon and for the forecast row.
        assertEquals(R.drawable.ic_cloudy, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_cloudy, shadowOf(((ImageView) screen.findViewById(R.id.day1_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(screen.getColor(R.color.colorWeatherBackgroundCloudy),
                ((ColorDrawable) screen.findViewById(R.id.weather_frameLayout).getBackground()).getColor());
        // With five forecast days, the rows for days 6 and 7 must be GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_day5).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_day6).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_day7).getVisibility());
        // tapping the description shows all its lines, tapping again caps it at three
        TextView description = screen.findViewById(R.id.weather_description_textview);
        // getEllipsisCount(2) > 0 shows that the third line, at index 2, was cut, so LONG must
        // need more than three lines at this width.
        watch.waitUntil(() -> description.getLineCount() == 3 && description.getLayout().getEllipsisCount(2) > 0, "three lines");
        description.performClick();
        watch.waitUntil(() -> description.getLineCount() > 3, "all lines");
        description.performClick();
        watch.waitUntil(() -> description.getLineCount() == 3, "three lines again");
        View reinvoke = screen.findViewById(R.id.reinvoke_alexa_button);
        watch.waitUntil(reinvoke::isShown, "the reinvoke button");
        reinvoke.performClick();
        watch.waitFor("Windy.");
        screen = watch.front();
        assertTrue(watch.texts().containsAll(java.util.Arrays.asList("Seattle", "60°", "Day7")));
        // tornado has no picture in the app, so the current icon is left empty rather than keeping
        // the cloudy one.
        assertNull(((ImageView) screen.findViewById(R.id.weather_currentIcon)).getDrawable());

        // two more cards on the shown one: the rows that the shorter forecast hid show again
        NativeCore.send(weather("cloudy", 5, "Calm."));
        watch.waitFor("Calm.");
        // After the seven-day card, a five-day card must hide the Day7 row again.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_day7).getVisibility());
        NativeCore.send(weather("cloudy", 7, "Breezy."));
        watch.waitFor("Breezy.");
        // Day7 showing again proves that the rows hidden by the shorter forecast come back.
        watch.waitFor("Day7");
    }

    /**
     * Long enough to exceed three lines on the card, which the tap-toggle checks depend on.
     */
    private static final String LONG = "Mostly cloudy through the afternoon, with a chance of light rain after three"
            + " and gusty winds from the south reaching twenty miles an hour by the evening.";

    /** A WeatherTemplate for Seattle whose icons have the given file name. */
    static String weather(String icon, int days, String description) {
        // High temperatures alternate 70° on odd days and 60° on even days, and lows rise from 41°
        // to 47°; day 2, for example, gives 60 + 10 * 0 = 60° and 40 + 2 = 42°. Every image URL
        // uses the same icon name, and all values go into the JSON unescaped.
        StringBuilder forecast = new StringBuilder();
        for (int day = 1; day <= days; day++) {
            forecast.append(day > 1 ? "," : "").append("{\"day\":\"Day").append(day).append("\",\"date\":\"Dec ").append(day)
                    .append("\",\"highTemperature\":\"").append(60 + 10 * (day % 2)).append("°\",\"lowTemperature\":\"")
                    .append(40 + day).append("°\",\"image\":{\"sources\":[{\"url\":\"https://images.example/weather/")
                    .append(icon).append(".png\"}]}}");
        }
        String template = "{\"type\":\"WeatherTemplate\",\"title\":{\"mainTitle\":\"Seattle\",\"subTitle\":\"Tuesday\"},"
                + "\"currentWeather\":\"60°\",\"description\":\"" + description + "\","
                + "\"currentWeatherIcon\":{\"contentDescription\":\"" + icon + "\",\"sources\":[{\"url\":\"https://images.example/weather/" + icon + ".png\"}]},"
                + "\"highTemperature\":{\"value\":\"65°\"},\"lowTemperature\":{\"value\":\"50°\"},"
                + "\"weatherForecast\":[" + forecast + "]}";
        return NativeCore.medici("{\"type\":\"renderTemplate\",\"payload\":" + template + "}");
    }

    /**
     * Shared with ListCardTest. The text goes into the JSON unescaped, so it must contain no
     * double quote or backslash.
     */
    static String caption(String text) {
        return NativeCore.medici("{\"type\":\"renderCaptions\",\"payload\":{\"captionLines\":[{\"text\":\"" + text + "\"}]}}");
    }
}
