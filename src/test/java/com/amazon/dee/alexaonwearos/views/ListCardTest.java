package com.amazon.dee.alexaonwearos.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.amazon.dee.alexaonwearos.R;
import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service answers with a ListTemplate1: the speaking screen shows the list card. */
@RunWith(RobolectricTestRunner.class)
public class ListCardTest {

    private final Watch watch = new Watch();

    @Test
    public void listTemplateShowsTheListCardAndDropsCalendarLists() {
        Watch.finishSetup();
        // Each call answers one press in order: the main button first, then two reinvokes.
        NativeCore.answerNextPress(list("Shopping List", "milk", "eggs"), WeatherCardTest.caption("You have two items on your Shopping List."));
        NativeCore.answerNextPress(list("Road trip", "map"));
        NativeCore.answerNextPress(list("Calendar", "Dentist at 3 PM"), WeatherCardTest.caption("You have one event today."));
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        watch.waitForService();

        watch.front().findViewById(R.id.main_alexa_button).performClick();
        Activity screen = watch.waitFor("SHOPPING LIST");
        // The right-hand texts of the rows are joined as bullet lines, and the count follows the
        // number of rows. Two rows give "2 items" and "• milk\n• eggs".
        assertTrue(watch.texts().containsAll(Arrays.asList("2 items", "\u2022 milk\n\u2022 eggs", "Ask Alexa to add items to this list")));
        assertEquals(screen.getColor(R.color.colorListsShopping),
                ((ColorDrawable) screen.findViewById(R.id.list_title).getBackground()).getColor());
        // the caption waits while the list shows
        watch.waitUntil(screen.findViewById(R.id.reinvoke_alexa_button)::isShown, "the reinvoke button");
        // Once the reinvoke button shows, the caption must still be absent, since it waits behind
        // the card.
        assertFalse(watch.texts().contains("You have two items on your Shopping List."));

        screen.findViewById(R.id.reinvoke_alexa_button).performClick();
        screen = watch.waitFor("ROAD TRIP");
        // A single row gives the singular "1 item".
        assertTrue(watch.texts().containsAll(Arrays.asList("1 item", "\u2022 map")));
        assertEquals(screen.getColor(R.color.colorListsCustom),
                ((ColorDrawable) screen.findViewById(R.id.list_title).getBackground()).getColor());

        // a calendar list is no list card: its caption shows instead
        View reinvoke = screen.findViewById(R.id.reinvoke_alexa_button);
        watch.waitUntil(reinvoke::isShown, "the reinvoke button");
        reinvoke.performClick();
        watch.waitFor("You have one event today.");
        // Neither the upper-cased title nor a bullet line may appear for the Calendar list.
        assertFalse(watch.texts().contains("CALENDAR"));
        assertFalse(watch.texts().contains("\u2022 Dentist at 3 PM"));
    }

    /**
     * Builds a renderTemplate MediciWebMessage with one row per item, numbered from 1 in
     * leftTextField. For example, list("Road trip", "map") gives the single row
     * {"leftTextField":"1.","rightTextField":"map"}. Titles and items go into the JSON unescaped.
     */
    static String list(String title, String... items) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            // A comma goes before every row except the first, which keeps the JSON array valid.
            rows.append(i > 0 ? "," : "").append("{\"leftTextField\":\"").append(i + 1).append(".\",\"rightTextField\":\"")
                    .append(items[i]).append("\"}");
        }
        return NativeCore.medici("{\"type\":\"renderTemplate\",\"payload\":{\"type\":\"ListTemplate1\",\"title\":{\"mainTitle\":\""
                + title + "\"},\"listItems\":[" + rows + "]}}");
    }
}
