/*
 * Drives a Wear tile that shows one randomly chosen voice-command hint and a button that opens
 * this app's launch activity with that hint attached. The focus and update callbacks both pick a
 * fresh hint and then push the shared RemoteViews to the tile through sendData. setHintText has to
 * run before getRemoteView, because it creates remoteViews and sets currentHint, which the launch
 * intent carries. The hint list is built on first use and kept for the life of the service.
 */
package com.amazon.dee.alexaonwearos;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.amazon.dee.alexaonwearos.constants.Constants;
import com.google.android.clockwork.tiles.TileData;
import com.google.android.clockwork.tiles.TileProviderService;

import java.security.SecureRandom;
import java.util.ArrayList;

public final class AlexaTileAppService extends TileProviderService {
    /**
     * Holds the id passed to the most recent focus or update callback.
     */
    private int tileId = 0;
    /**
     * Built once by initHintBank and then reused. It holds 19 hints, or 23 when the workout hints
     * are added.
     */
    private ArrayList<String> hintBank;
    /**
     * The hint now on screen. It is also put into the launch intent under "TileOnClickEvent".
     */
    private String currentHint;
    /**
     * Created on first use and reused afterwards. Each refresh overwrites its text and its click
     * intent in place.
     */
    private RemoteViews remoteViews;

    public void onCreate() {
        super.onCreate();
    }

    /**
     * Picks an index uniformly over the bank. With 19 hints, nextInt(19) returns 0 to 18, so every
     * hint can appear.
     */
    private void setHintText() {
        SecureRandom rand = new SecureRandom();
        initHintBank();
        int randomIdx = rand.nextInt(hintBank.size());
        currentHint = hintBank.get(randomIdx);
        if (remoteViews == null) {
            remoteViews = new RemoteViews(this.getPackageName(), R.layout.tile_activity_main);
        }
        remoteViews.setTextViewText(R.id.tile_hint_textview, currentHint);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each time the tile gains focus it gets a new hint before its view is pushed.
     */
    protected void onTileFocus(int tileId) {
        super.onTileFocus(tileId);
        setHintText();
        this.tileId = tileId;

        sendData(tileId);
    }

    /**
     * Wraps the current view in TileData and sends it to the given tile.
     */
    private void sendData(int tileId) {
        RemoteViews view = getRemoteView();
        TileData data = new TileData.Builder().setRemoteViews(view).build();
        sendData(tileId, data);
    }

    /**
     * Ids below -1 are ignored. For example, -2 returns at once, while -1 and above get a new hint
     * and view.
     */
    protected void onTileUpdate(int tileId) {
        if (tileId < -1) {
            return;
        }

        this.tileId = tileId;
        sendPreview(tileId);
    }

    /**
     * Follows the same path as the focus case: new hint first, then the rebuilt view.
     */
    private void sendPreview(final int tileId) {
        setHintText();
        sendData(tileId, new TileData.Builder()
                .setRemoteViews(getRemoteView()).build());
    }

    private RemoteViews getRemoteView() {
        Intent alexaActivityIntent = getAlexaInvocationIntent();
        PendingIntent alexaButtonIntent;
        // FLAG_IMMUTABLE is passed only from API 23 on. FLAG_UPDATE_CURRENT replaces the extras of
        // any PendingIntent already held under this request code, so a tap carries the latest
        // hint.
        if (getAndroidBuildVersionSDK() >= Build.VERSION_CODES.M) {
            alexaButtonIntent = PendingIntent.getActivity(
                    AlexaTileAppService.this, Constants.PendingIntentRequestCode.ALEXA_TILE_APP_SERVICE.toInt(),
                    alexaActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            alexaButtonIntent = PendingIntent.getActivity(
                    AlexaTileAppService.this, Constants.PendingIntentRequestCode.ALEXA_TILE_APP_SERVICE.toInt(),
                    alexaActivityIntent, 0
            );
        }
        // Depends on remoteViews having been created by setHintText.
        remoteViews.setOnClickPendingIntent(R.id.tile_alexa_button, alexaButtonIntent);
        return remoteViews;
    }

    /**
     * Starts from the launcher intent of this app's own package and attaches the current hint as
     * an extra.
     */
    private Intent getAlexaInvocationIntent() {
        Context context = getApplicationContext();
        PackageManager manager = context.getPackageManager();
        Bundle bundle = new Bundle();
        bundle.putString("TileOnClickEvent", currentHint);
        Intent alexaActivityIntent = manager.getLaunchIntentForPackage(context.getApplicationInfo().packageName);
        alexaActivityIntent.putExtras(bundle);
        // setFlags replaces whatever flags the launch intent had. The activity then starts in a
        // cleared task.
        alexaActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return alexaActivityIntent;
    }

    /**
     * Runs its body only on the first call, so a locale change made later does not alter the bank.
     */
    private void initHintBank() {
        if (hintBank == null) {
            hintBank = new ArrayList<String>() {{
                add(getResources().getString(R.string.hint1_call_mom));
                add(getResources().getString(R.string.hint4_play_house_music));
                add(getResources().getString(R.string.hint6_play_my_playlist_on_spotify));
                add(getResources().getString(R.string.hint7_set_a_10_min_timer));
                add(getResources().getString(R.string.hint8_remind_me_to_make_a_call_at_3pm));
                add(getResources().getString(R.string.hint9_order_sunscreen));
                add(getResources().getString(R.string.hint10_whats_on_my_todo_list));
                add(getResources().getString(R.string.hint11_turn_on_the_lights));
                add(getResources().getString(R.string.hint12_what_are_my_notifications));
                add(getResources().getString(R.string.hint13_what_can_you_do));
                add(getResources().getString(R.string.hint14_tell_me_a_fact));
                add(getResources().getString(R.string.hint15_tell_me_a_joke));
                add(getResources().getString(R.string.hint16_whats_my_commute));
                add(getResources().getString(R.string.hint17_whats_the_weather));
                add(getResources().getString(R.string.hint18_will_it_rain_tomorrow));
                add(getResources().getString(R.string.hint20_skip_this_song));
                add(getResources().getString(R.string.hint21_whats_on_my_calendar));
                add(getResources().getString(R.string.hint22_add_popcorn_to_my_shopping_list));
                add(getResources().getString(R.string.hint24_create_a_shopping_list));
            }};

            // The four workout hints are added only on API 30 or higher, and only when the first
            // system locale tag is exactly "en-US". For example, "en-GB" leaves 19 hints.
            if (getAndroidBuildVersionSDK() >= Build.VERSION_CODES.R &&
                    "en-US".equals(Resources.getSystem().getConfiguration().getLocales().get(0).toLanguageTag())) {
                hintBank.add(getResources().getString(R.string.hint2_start_my_workout));
                hintBank.add(getResources().getString(R.string.hint3_pause_my_run));
                hintBank.add(getResources().getString(R.string.hint5_resume_my_walk));
                hintBank.add(getResources().getString(R.string.hint25_end_my_workout));
            }
        }
    }

    /**
     * Routes both SDK version checks through this one overridable method.
     */
    protected int getAndroidBuildVersionSDK() {
        return Build.VERSION.SDK_INT;
    }
}
