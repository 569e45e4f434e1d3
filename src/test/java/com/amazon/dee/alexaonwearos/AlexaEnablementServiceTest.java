/*
 * Drives the enablement service end to end under Robolectric: it installs two provider packages,
 * binds the service for its Messenger, launches the app, then plays provider messages into the
 * RemoteMessageReceiver and core messages in through NativeCore.send. Outgoing traffic lands in
 * two places that the helpers poll: the provider list, filled by providerMessenger's handler, and
 * NativeCore.received, the messages the app sent to the core. The steps share this state and
 * depend on their order, because the connection made by the SYN step lets later updates and
 * responses reach the provider, and next() consumes provider messages strictly in arrival order.
 */
package com.amazon.dee.alexaonwearos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.ApplicationFactory;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessEnvironment;
import com.amazon.alexa.enablement.common.fitness.announcement.AlexaFitnessStatsAnnouncement;
import com.amazon.alexa.enablement.common.fitness.payload.AlexaFitnessSessionEndedReason;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessContextUpdatePayload;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateError;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStateErrorPayload;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStatePayload;
import com.amazon.alexa.enablement.common.fitness.stats.AlexaFitnessStatType;
import com.amazon.alexa.enablement.common.fitness.stats.AlexaFitnessStats;
import com.amazon.alexa.enablement.common.message.AlexaEnablementMessage;
import com.amazon.alexa.enablement.common.message.ConnectionMessage;
import com.amazon.alexa.enablement.common.message.ConnectionMessageType;
import com.amazon.alexa.enablement.common.message.EnablementMessageType;
import com.amazon.alexa.enablement.common.message.Payload;
import com.amazon.alexa.enablement.common.message.RemoteMessageType;
import com.amazon.alexa.enablement.common.message.RequestMessage;
import com.amazon.alexa.enablement.common.message.ResponseMessage;
import com.amazon.alexa.enablement.common.message.SystemMessageType;
import com.amazon.alexa.enablement.common.message.payload.Request;
import com.amazon.alexa.enablement.common.message.payload.Response;
import com.amazon.alexa.enablement.common.message.payload.alexa.AlexaState;
import com.amazon.alexa.enablement.common.message.payload.alexa.AlexaStateUpdate;
import com.amazon.dee.alexaonwearos.enablement.EnablementComponentRegistry;
import com.amazon.dee.alexaonwearos.remote.RemoteConnectionManager;
import com.amazon.dee.alexaonwearos.remote.RemoteMessageReceiver;
import com.amazon.dee.alexaonwearos.views.IdleStateFragment;
import com.amazon.dee.alexaonwearosv2jni.standin.NativeCore;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;

/**
 * A fitness provider app (another app: a package with the fitness BOOT service and the library
 * version meta-data, and its Messenger) and the voice service use the app's enablement service.
 * The provider is not signed with the certificate the app expects, so its Messenger messages are
 * dropped; everything after that check is driven by handing the message to the receiver's own
 * handler, as the receiver does once the check passed.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaEnablementServiceTest {

    /**
     * Action the provider's boot service filters on; install() registers the filter, and the test
     * resolves the action to find that service.
     */
    private static final String BOOT = "com.amazon.alexa.enablement.fitness.intent.action.BOOT";
    private static final String PROVIDER_PACKAGE = "com.amazon.alexa.sample.wearos";
    /**
     * PROVIDER carries library version 1.0.0 and NEWER, the debug package, 1.2.0; only NEWER's
     * connect is refused.
     */
    private static final IRemoteApplication PROVIDER = ApplicationFactory.getRemoteApplication(PROVIDER_PACKAGE);
    private static final IRemoteApplication NEWER = ApplicationFactory.getRemoteApplication(PROVIDER_PACKAGE + ".debug");
    /**
     * Sole signer of both installed packages, with no past history, so each package has exactly
     * one current certificate.
     */
    private static final Signature SOME_CERTIFICATE = new Signature(Base64.getDecoder().decode(
            "MIIBPDCB5KADAgECAgkAinNKzMizI/UwCgYIKoZIzj0EAwIwEzERMA8GA1UEAxMIcHJvdmlkZXIwHhcNMjYxMjE1MjAzODQ1WhcNMzYxMjEyMjAzODQ1WjATMREwDwYDVQQDEwhwcm92aWRlcjBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABE1Fjs16UDaj2hkl8gXKu7incQHvNJvvaWBIUspXWW7Ia0FmNkqhavg8FgrNQgL4l/af6ogoSK9bOFMeqM4/4fSjITAfMB0GA1UdDgQWBBTNQm0QRGpvm5n33WT/x6d+7LK0jjAKBggqhkjOPQQDAgNHADBEAiAfyS6ymELcUt6mdG3IDqBN8EDHCp9Le1+9tn0u+lIz4gIgY8iQg7BfqE1kacgMSb7PPyZOgaSh3EpanhqSltog9r8="));

    private final Watch watch = new Watch();
    /** What the provider app's Messenger received. */
    private final List<Message> provider = new CopyOnWriteArrayList<>();
    /**
     * Runs on the main looper; Message.obtain copies each message because the looper recycles msg
     * once handleMessage returns. The copy-on-write list lets next() remove entries while the
     * handler may be appending.
     */
    private final Messenger providerMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            provider.add(Message.obtain(msg));
        }
    });

    @Test
    public void providerAndVoiceServiceGoThroughTheEnablementService() throws Exception {
        Watch.finishSetup();
        // Both packages are installed before the service and the app start, so the resolver and
        // the connect calls below can find them.
        ComponentName bootService = install(PROVIDER_PACKAGE, "1.0.0");
        install(PROVIDER_PACKAGE + ".debug", "1.2.0");
        Intent bind = new Intent(Watch.app(), AlexaEnablementService.class);
        // Robolectric creates the service and onBind returns its IBinder; wrapped in a Messenger
        // it is the app side that the provider sends to, and the binder the ACK must carry.
        Messenger app = new Messenger(Robolectric.buildService(AlexaEnablementService.class, bind).create().get().onBind(bind));
        watch.launch();
        watch.waitFor(IdleStateFragment.class);
        // Fetched from the registry once the app has reached its idle screen.
        RemoteMessageReceiver receiver = EnablementComponentRegistry.getRemoteMessageReceiver();
        RemoteConnectionManager connections = EnablementComponentRegistry.getRemoteConnectionManager();

        // a sender not signed with the expected certificate is dropped
        int providerUid = Watch.app().getPackageManager().getApplicationInfo(PROVIDER_PACKAGE, 0).uid;
        // Mapping the uid to the package name lets the service name the caller from its Binder
        // uid.
        shadowOf(Watch.app().getPackageManager()).setNameForUid(providerUid, PROVIDER_PACKAGE);
        // Makes the Binder call appear to come from the provider's uid.
        ShadowBinder.setCallingUid(providerUid);
        app.send(syn());
        // Reset at once so that later calls made by the test do not carry the provider's uid.
        ShadowBinder.reset();
        // Gives the app a second to answer; the empty list shows it did not.
        watch.run(Duration.ofSeconds(1));
        assertTrue(provider.isEmpty());
        // The dropped SYN also leaves no connection behind.
        assertFalse(connections.isConnected(PROVIDER));

        // the state changes while no provider is connected: nothing goes out
        NativeCore.send(NativeCore.medici("{\"type\":\"alexaStateChanged\",\"state\":\"SPEAKING\"}"));
        watch.run(Duration.ofSeconds(1));
        assertTrue(provider.isEmpty());

        // SYN -> ACK with the app's Messenger, the connection is registered
        receiver.handleMessage(syn());
        // The first provider message must be a connection message, the ACK.
        Message ack = next(RemoteMessageType.CONNECTION_MESSAGE);
        assertEquals(ConnectionMessageType.ACK, ConnectionMessage.fromMessage(ack).getApi());
        // The ACK's replyTo is the service's own binder, the one bound above, so the provider
        // answers to it.
        assertSame(app.getBinder(), ack.replyTo.getBinder());
        assertTrue(connections.isConnected(PROVIDER));

        // the app's connect: the provider is found through the BOOT action and its service booted
        // (connect itself does this behind the signature check); a newer library is refused
        EnablementComponentRegistry.getComponentResolver().getComponentExecutor(Watch.app(), new Intent(BOOT)).execute(Watch.app());
        // Services the app starts for itself come first in the started queue; the empty loop
        // drains them until the boot service appears or the queue runs out.
        Intent booted;
        while ((booted = shadowOf(Watch.app()).getNextStartedService()) != null && !bootService.equals(booted.getComponent())) {
            // services the app started for itself
        }
        // A null here means the queue ran out without the boot service having been started.
        assertNotNull(booted);
        // The provider's future completes with a connection that reports isAlive.
        assertTrue(connections.connect(PROVIDER).get().isAlive());
        // NEWER's library 1.2.0 makes its future fail instead of connecting, and the core is sent
        // ALEXA_APP_UPDATE_REQUIRED.
        assertTrue(connections.connect(NEWER).isCompletedExceptionally());
        JsonObject updateRequired = waitForCore("FitnessEvent", "ALEXA_APP_UPDATE_REQUIRED");
        assertNotNull(updateRequired);

        // provider events -> FitnessEvent / FitnessUpdate to the core with the event envelope
        AlexaFitnessContext session = AlexaFitnessContext.builder().withSessionId("session-1")
                .withActivityType("RUNNING").withEnvironment(AlexaFitnessEnvironment.OUTDOOR)
                .withStartTime(ZonedDateTime.parse("2026-12-15T10:00:00Z")).withEndTime(ZonedDateTime.parse("2026-12-15T10:30:00Z"))
                .withStats(AlexaFitnessStats.builder().withSteps(1200).withCalories(80).build()).build();
        // Provider events go straight to the receiver, past the signature check; each maps to a
        // named core message that is found by the text it contains.
        receiver.handleMessage(event(EnablementMessageType.FITNESS_SESSION_STARTED,
                FitnessStatePayload.Started.builder().withFitnessContext(session).withRemoteProvider(PROVIDER).build()));
        // The event envelope nests header and payload under payload.event.
        JsonObject header = waitForCore("FitnessEvent", "FitnessSessionStarted")
                .getAsJsonObject("payload").getAsJsonObject("event").getAsJsonObject("header");
        assertEquals("Alexa.Health.Fitness", header.get("namespace").getAsString());
        assertEquals("2.0", header.get("payloadVersion").getAsString());
        // waitForCore scans from the oldest message, so asking again returns the same
        // FitnessSessionStarted message as above.
        JsonObject started = waitForCore("FitnessEvent", "FitnessSessionStarted")
                .getAsJsonObject("payload").getAsJsonObject("event").getAsJsonObject("payload");
        assertEquals("session-1", started.getAsJsonObject("session").get("id").getAsString());
        receiver.handleMessage(event(EnablementMessageType.FITNESS_CONTEXT_UPDATE,
                FitnessContextUpdatePayload.builder().withFitnessContext(session).build()));
        // A context update goes out as FitnessUpdate, not FitnessEvent.
        assertTrue(waitForCore("FitnessUpdate", "FitnessContextUpdateMessage").toString().contains("session-1"));
        receiver.handleMessage(event(EnablementMessageType.FITNESS_STATS_ANNOUNCEMENT, AlexaFitnessStatsAnnouncement.builder(session)
                .withLeadingStat(AlexaFitnessStatType.STEP).withIsMotivationEnabled(true).build()));
        // A stats announcement is sent as a MilestoneReached event.
        assertTrue(waitForCore("FitnessEvent", "MilestoneReached").toString().contains("session-1"));
        receiver.handleMessage(event(EnablementMessageType.FITNESS_SESSION_ERROR, FitnessStateErrorPayload.builder()
                .withProvider(PROVIDER).withFitnessContext(session).withErrorMessageType(FitnessStateError.Ended.SESSION_STATE_INVALID)
                .withDescription("no session").build()));
        assertTrue(waitForCore("FitnessEvent", "FitnessSessionEndedError").toString().contains("SESSION_STATE_INVALID"));
        receiver.handleMessage(event(EnablementMessageType.FITNESS_SESSION_ENDED, FitnessStatePayload.Ended.builder()
                .withFitnessContext(session).withRemoteProvider(PROVIDER).withReason(AlexaFitnessSessionEndedReason.DEVICE_UNREACHABLE)
                .withIsWorkoutSummaryEnabled(true).build()));
        // Quoted so the search skips FitnessSessionEndedError, whose text also contains
        // FitnessSessionEnded and which was sent just before.
        assertTrue(waitForCore("FitnessEvent", "\"FitnessSessionEnded\"").toString().contains("DEVICE_UNREACHABLE"));

        // requests -> a response to the provider; a null or malformed version gets none
        assertEquals(true, respond(SystemMessageType.GET_IS_READY, "").getResult());
        assertEquals(2, ((List<?>) respond(SystemMessageType.GET_FEATURES, "").getResult()).size());
        // Neither null nor one.two reads as a version, so neither request gets a response, as the
        // check at the end confirms.
        receiver.handleMessage(request(SystemMessageType.GET_IS_UPDATE_REQUIRED, null));
        receiver.handleMessage(request(SystemMessageType.GET_IS_UPDATE_REQUIRED, "one.two"));
        // This response must be the first message after the two refused requests; had either of
        // them answered, next() would have taken that one instead.
        assertEquals(true, respond(SystemMessageType.GET_IS_UPDATE_REQUIRED, "1.2.0").getResult());
        // Nothing is left over, so the refused requests produced no late reply.
        assertTrue(provider.isEmpty());

        // the provider interrupts the speech -> CancelForegroundChannel to the core
        receiver.handleMessage(event(EnablementMessageType.ALEXA_SPEECH_INTERRUPT, null));
        watch.waitUntil(() -> NativeCore.receivedNames().contains("CancelForegroundChannel"), "CancelForegroundChannel");

        // the state changes with the provider connected -> ALEXA_STATE_UPDATE (the core went idle on the cancel)
        assertEquals(AlexaState.IDLE, ((AlexaStateUpdate) nextEvent(EnablementMessageType.ALEXA_STATE_UPDATE).getPayload()).getAlexaState());
        NativeCore.send(NativeCore.medici("{\"type\":\"alexaStateChanged\",\"state\":\"SPEAKING\"}"));
        // The provider gets this update after the IDLE one, in order.
        assertEquals(AlexaState.SPEAKING, ((AlexaStateUpdate) nextEvent(EnablementMessageType.ALEXA_STATE_UPDATE).getPayload()).getAlexaState());

        // fitness directives from the voice service -> the matching message to the provider
        NativeCore.send(directive("StartFitnessSession", "{\"environmentType\":\"INDOOR\",\"workoutType\":\"RUN\"}"));
        // The core's INDOOR environment text becomes the enum value in the start context.
        FitnessStatePayload.Start start = (FitnessStatePayload.Start) nextEvent(EnablementMessageType.START_FITNESS_SESSION).getPayload();
        assertEquals(AlexaFitnessEnvironment.INDOOR, start.getStartContext().getEnvironment());
        // Pause, resume and stop carry only the session id, passed through unchanged.
        NativeCore.send(directive("PauseFitnessSession", "{\"sessionId\":\"session-1\"}"));
        assertEquals("session-1", ((FitnessStatePayload.Pause) nextEvent(EnablementMessageType.PAUSE_FITNESS_SESSION).getPayload()).getSessionId());
        NativeCore.send(directive("ResumeFitnessSession", "{\"sessionId\":\"session-1\"}"));
        assertEquals("session-1", ((FitnessStatePayload.Resume) nextEvent(EnablementMessageType.RESUME_FITNESS_SESSION).getPayload()).getSessionId());
        NativeCore.send(directive("StopFitnessSession", "{\"sessionId\":\"session-1\"}"));
        assertEquals("session-1", ((FitnessStatePayload.Stop) nextEvent(EnablementMessageType.STOP_FITNESS_SESSION).getPayload()).getSessionId());

        // an unknown environment starts nothing; a malformed directive is reported
        NativeCore.send(directive("StartFitnessSession", "{\"environmentType\":\"MOON\"}"));
        // The size is recorded so the wait below ends on the next message the app sends to the
        // core.
        int before = NativeCore.received.size();
        // A header with neither name nor namespace.
        NativeCore.send("{\"name\":\"FitnessDirective\",\"id\":\"d-bad\",\"objective\":\"event\",\"payload\":{\"directive\":{\"header\":{}}}}");
        watch.waitUntil(() -> NativeCore.received.size() > before, "the malformed directive's report");
        // so is one without a header, or one whose directive is no object
        for (String payload : new String[] {"{\"directive\":{}}", "{\"directive\":\"StartFitnessSession\"}"}) {
            // A fresh count for each payload, so each report is awaited on its own.
            int sent = NativeCore.received.size();
            NativeCore.send("{\"name\":\"FitnessDirective\",\"id\":\"d-bad\",\"objective\":\"event\",\"payload\":" + payload + "}");
            watch.waitUntil(() -> NativeCore.received.size() > sent, "the malformed directive's report");
        }
        // None of the bad directives reached the provider, the MOON start included.
        assertTrue(provider.isEmpty());

        // no provider installed -> FitnessSessionStartedError PROVIDER_NOT_FOUND to the core
        shadowOf(Watch.app().getPackageManager()).removePackage(PROVIDER_PACKAGE);
        shadowOf(Watch.app().getPackageManager()).removePackage(PROVIDER_PACKAGE + ".debug");
        // With both packages removed, even an empty start payload fails and is reported as
        // PROVIDER_NOT_FOUND.
        NativeCore.send(directive("StartFitnessSession", "{}"));
        assertTrue(waitForCore("FitnessEvent", "FitnessSessionStartedError").toString().contains("PROVIDER_NOT_FOUND"));
    }

    /** Installs a provider app: its library version meta-data and its BOOT service. */
    private ComponentName install(String packageName, String libraryVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The uid grows with the name's length, so the two packages differ: the 30-character name
        // gives 10030 and the .debug name 10036.
        info.applicationInfo.uid = 10000 + packageName.length();
        info.applicationInfo.metaData = new Bundle();
        // The library version the app reads to accept or refuse a provider: 1.0.0 or 1.2.0 here.
        info.applicationInfo.metaData.putString("com.amazon.alexa.enablement.library.version", libraryVersion);
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        // One signer and no history.
        shadowOf(info.signingInfo).setSignatures(new Signature[] {SOME_CERTIFICATE});
        shadowOf(Watch.app().getPackageManager()).installPackage(info);
        ComponentName service = new ComponentName(packageName, packageName + ".FitnessBootService");
        ServiceInfo serviceInfo = shadowOf(Watch.app().getPackageManager()).addServiceIfNotPresent(service);
        // Exported so another app may start it; the filter below makes the BOOT action resolve to
        // it.
        serviceInfo.exported = true;
        shadowOf(Watch.app().getPackageManager()).addIntentFilterForService(service, new IntentFilter(BOOT));
        // Returned so the test can pick this component out of the started services.
        return service;
    }

    private Message syn() {
        // replyTo is providerMessenger, so the ACK lands in the provider list.
        return ConnectionMessage.builder().withApi(ConnectionMessageType.SYN).withReplyTo(providerMessenger)
                .withMessageVersion(new Version(1, 0, 0)).withSource(PROVIDER).build().toMessage();
    }

    /**
     * Provider-sourced event at message version 1.0.0; the payload may be null, as for the speech
     * interrupt.
     */
    private static Message event(EnablementMessageType type, Payload payload) {
        return AlexaEnablementMessage.builder().withApi(type).withMessageVersion(new Version(1, 0, 0))
                .withSource(PROVIDER).withPayload(payload).build().toMessage();
    }

    /**
     * data may be null, the case the update check must ignore.
     */
    private static Message request(SystemMessageType type, String data) {
        return RequestMessage.builder().withApi(type).withMessageVersion(new Version(1, 0, 0)).withSource(PROVIDER)
                .withPayload(Request.builder().withData(data).build()).build().toMessage();
    }

    private Response respond(SystemMessageType type, String data) {
        // Handles the request directly, then expects the next provider message to be its response
        // for the same API.
        EnablementComponentRegistry.getRemoteMessageReceiver().handleMessage(request(type, data));
        ResponseMessage response = ResponseMessage.fromMessage(next(RemoteMessageType.RESPONSE_MESSAGE));
        assertEquals(type, response.getApi());
        return (Response) response.getPayload();
    }

    /**
     * Builds a core event envelope whose directive payload is added as a string, so it is JSON
     * text inside JSON; for PauseFitnessSession, payload.directive becomes
     * {"header":{"namespace":"Alexa.Health.Fitness","name":"PauseFitnessSession","messageId":"m-PauseFitnessSession"},"payload":"{\"sessionId\":\"session-1\"}"}
     * and the id is d-PauseFitnessSession.
     */
    private static String directive(String name, String payload) {
        JsonObject header = new JsonObject();
        header.addProperty("namespace", "Alexa.Health.Fitness");
        header.addProperty("name", name);
        header.addProperty("messageId", "m-" + name);
        JsonObject directive = new JsonObject();
        directive.add("header", header);
        directive.addProperty("payload", payload);
        JsonObject wrapper = new JsonObject();
        wrapper.add("directive", directive);
        JsonObject message = new JsonObject();
        message.addProperty("name", "FitnessDirective");
        message.addProperty("id", "d-" + name);
        message.addProperty("objective", "event");
        message.add("payload", wrapper);
        return message.toString();
    }

    private AlexaEnablementMessage nextEvent(EnablementMessageType type) {
        AlexaEnablementMessage message = AlexaEnablementMessage.fromMessage(next(RemoteMessageType.ALEXA_ENABLEMENT_MESSAGE));
        assertEquals(type, message.getApi());
        // Every outgoing event must be addressed to the connected provider.
        assertEquals(PROVIDER, message.getDestination());
        return message;
    }

    /** The next message the provider received, which must be of the given kind. */
    private Message next(RemoteMessageType kind) {
        // Waits for a message, then takes the oldest, so messages are checked in the order they
        // arrived, and an unexpected one fails the what check.
        watch.waitUntil(() -> !provider.isEmpty(), "a message to the provider");
        Message message = provider.remove(0);
        // message.what holds the kind's numeric value.
        assertEquals(kind.getValue(), message.what);
        return message;
    }

    /** The message of that name the app sent to the core whose text holds the given text. */
    private JsonObject waitForCore(String name, String contains) {
        // A list because the lambda cannot assign a local; it holds the first match.
        List<JsonObject> found = new ArrayList<>();
        watch.waitUntil(() -> {
            // Scans every message ever sent to the core, starting from the oldest, so an earlier
            // match of the same name and text is returned again.
            for (JsonObject message : NativeCore.received) {
                // A substring match on the whole JSON text, so the text passed in must be
                // distinctive.
                if (message.has("name") && name.equals(message.get("name").getAsString()) && message.toString().contains(contains)) {
                    found.add(message);
                    return true;
                }
            }
            return false;
        }, name + " with " + contains);
        return found.get(0);
    }
}
