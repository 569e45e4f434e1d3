/*
 * Binds AlexaComplicationAppService the way a watch face would and asks its provider for a
 * long-text and a small-image complication. The stubbed IComplicationManager below stores every
 * reply in the shown map. The tap action from the small-image data is then started on the watch,
 * to check that it starts an interaction.
 */
package com.amazon.dee.alexaonwearos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.IComplicationManager;
import android.support.wearable.complications.IComplicationProvider;

import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A watch face asks the app's complication for its data; a tap on it opens the app listening. */
@RunWith(RobolectricTestRunner.class)
public class ComplicationTest {

    private final Watch watch = new Watch();

    /** The watch face's side: the data it got, per complication. */
    private final Map<Integer, ComplicationData> shown = new HashMap<>();
    /**
     * Plays the watch face's binder: each update the provider pushes is stored under its
     * complication id, so a later update for the same id replaces the earlier one.
     */
    private final IComplicationManager.Stub manager = new IComplicationManager.Stub() {
        @Override
        public void updateComplicationData(int complicationInstanceId, ComplicationData data) {
            shown.put(complicationInstanceId, data);
        }
    };

    @Test
    public void smallImageComplicationStartsListeningAndOtherTypesGetNoData() throws Exception {
        Watch.finishSetup();
        Intent bind = new Intent("android.support.wearable.complications.ACTION_COMPLICATION_UPDATE_REQUEST")
                .setClassName(Watch.app(), AlexaComplicationAppService.class.getName());
        // The service is created but bound by hand, and onBind with the update-request intent
        // yields the provider binder.
        AlexaComplicationAppService service = Robolectric.buildService(AlexaComplicationAppService.class, bind).create().get();
        IComplicationProvider provider = IComplicationProvider.Stub.asInterface(service.onBind(bind));

        // Both requests name the same manager binder, so every reply lands in shown.
        provider.onUpdate(1, ComplicationData.TYPE_LONG_TEXT, manager.asBinder());
        provider.onUpdate(2, ComplicationData.TYPE_SMALL_IMAGE, manager.asBinder());
        // Idling the main looper runs any work the provider posted before the map is read.
        shadowOf(Looper.getMainLooper()).idle();
        // No update at all is sent for the long-text request, not even empty data; the message
        // prints what was received.
        assertTrue(shown.toString(), !shown.containsKey(1));
        ComplicationData data = shown.get(2);
        assertEquals(ComplicationData.TYPE_SMALL_IMAGE, data.getType());
        assertEquals(R.drawable.ic_alexa_talk_bubble_button, data.getSmallImage().getResId());

        // The tap action is a PendingIntent, and its shadow gives back the wrapped Intent without
        // sending it.
        Intent tap = shadowOf(data.getTapAction()).getSavedIntent();
        assertEquals("ComplicationOnClickEvent", tap.getStringExtra("ComplicationOnClickEvent"));
        // the app's service has reached the voice service when the app opens
        watch.waitForService();
        watch.start(tap);
        // A non-empty press list shows that the tap opened the app straight into an interaction.
        watch.waitUntil(() -> !NativeCore.pressActions.isEmpty(), "an invocation");
    }
}
