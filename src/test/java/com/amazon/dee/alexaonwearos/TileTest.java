/*
 * Binds the tile provider service with a tile-update intent and asks its host binder for tile 3.
 * It inflates the returned RemoteViews to read the hint text. After a focus, the test clicks the
 * tile's button. The started activity must carry the hint shown as its TileOnClickEvent extra.
 * Once Watch starts that activity, the app must record a press with the core.
 */
package com.amazon.dee.alexaonwearos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.View;

import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;
import com.google.android.clockwork.tiles.TileData;
import com.google.android.clockwork.tiles.TileProviderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tile host asks the app's tile for its views; its button opens the app listening. */
@RunWith(RobolectricTestRunner.class)
public class TileTest {

    /**
     * Built per test instance; its constructor sets up the shadows, WorkManager, network and bound
     * services that the app needs.
     */
    private final Watch watch = new Watch();

    @Test
    public void tileShowsAHintAndItsButtonStartsListening() {
        Watch.finishSetup();
        Intent bind = new Intent("com.google.android.clockwork.ACTION_TILE_UPDATE_REQUEST")
                .setClassName(Watch.app(), AlexaTileAppService.class.getName());
        AlexaTileAppService service = Robolectric.buildService(AlexaTileAppService.class, bind).create().get();
        // The binder from onBind is cast to the host interface, so the test calls the service in
        // process as a tile host would.
        TileProviderService.Host host = (TileProviderService.Host) service.onBind(bind);

        host.requestUpdate(3);
        TileData data = host.getTileData(3);
        // Applying into a fresh FrameLayout inflates real views, so their texts can be read the
        // way a host would show them.
        View tile = data.getRemoteViews().apply(Watch.app(), new FrameLayout(Watch.app()));
        String hint = ((TextView) tile.findViewById(R.id.tile_hint_textview)).getText().toString();
        assertTrue(hint, hint.length() > 0);

        host.focus(3);
        // The tile data is read again after focus, and the hint compared later comes from these
        // newer views.
        tile = host.getTileData(3).getRemoteViews().apply(Watch.app(), new FrameLayout(Watch.app()));
        hint = ((TextView) tile.findViewById(R.id.tile_hint_textview)).getText().toString();
        tile.findViewById(R.id.tile_alexa_button).performClick();
        // Robolectric records the click's started activity instead of launching it, so the intent
        // is taken from the application's queue.
        Intent opened = shadowOf(Watch.app()).getNextStartedActivity();
        assertEquals(hint, opened.getStringExtra("TileOnClickEvent"));
        // the app's service has reached the voice service when the app opens
        watch.waitForService();
        watch.start(opened);
        // the app goes straight to listening: the assistant is invoked as by a press
        watch.waitUntil(() -> !NativeCore.pressActions.isEmpty(), "an invocation");
    }
}
