package com.amazon.dee.alexaonwearos.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.amazon.dee.alexaonwearos.Watch;
import com.amazon.dee.alexaonwearos.connectivity.XAppRunner;
import com.amazon.dee.alexaonwearos.settings.SettingsActivity;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The connectivity worker starts the runner; metrics go to the core and are flushed in the background. */
@RunWith(RobolectricTestRunner.class)
public class MetricsAndWorkersTest {

    private final Watch watch = new Watch();

    @Test
    public void runnerStartsMetricsAreSentAndFlushedAfterLeaving() throws Exception {
        Watch.finishSetup();
        watch.launch();
        // the connectivity worker started the runner, and the core hears about the network
        watch.waitUntil(() -> NativeCore.calls.contains("mainApplicationHandlerRun"), "a started runner");
        watch.waitUntil(() -> NativeCore.calls.contains("notifyNetworkConnectionChanged"), "a network notice");
        // getState is compared as a string, so any state other than NONE passes.
        assertTrue(!XAppRunner.getInstance().getState().equals("NONE"));

        // a metric reaches the core as an EmitMetric event
        MetricsHelper.recordSettingsInteraction("core-test");
        // NativeCore.received holds every JSON message the app sent through
        // sendMessageNativeService. The metric is matched by the message name and by its label
        // appearing anywhere in the serialized JSON.
        watch.waitUntil(() -> NativeCore.received.stream().anyMatch(m ->
                m.get("name").getAsString().equals("EmitMetric") && m.toString().contains("core-test")), "the metric");

        // leaving the app schedules the flush; coming back cancels it
        watch.start(new Intent(Watch.app(), SettingsActivity.class));
        assertEquals(WorkInfo.State.ENQUEUED, pushState());
        watch.launch();
        assertEquals(WorkInfo.State.CANCELLED, pushState());

        // left for a minute, the core's metrics cache is flushed (WorkManager times the delay by
        // the wall clock, so a real minute passes)
        watch.start(new Intent(Watch.app(), SettingsActivity.class));
        // Five minutes of run time leave room beyond the one-minute delay before the flush is
        // looked for.
        watch.run(Duration.ofMinutes(5));
        watch.waitUntil(() -> NativeCore.calls.contains("sendPushAllMetrics"), "the flush");
    }

    /**
     * Reads the unique work registered under the worker's simple class name and returns the state
     * of its last WorkInfo. get() blocks on the future, and an empty list would throw
     * IndexOutOfBoundsException.
     */
    private static WorkInfo.State pushState() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(Watch.app())
                .getWorkInfosForUniqueWork(PushMetricsWorker.class.getSimpleName()).get();
        return work.get(work.size() - 1).getState();
    }
}
