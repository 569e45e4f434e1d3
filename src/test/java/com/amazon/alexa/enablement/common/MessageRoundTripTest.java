/*
 * Round-trips each message kind through toMessage and fromMessage under Robolectric, which
 * supplies android.os.Message and Messenger. A fitness event, request and response payloads and
 * both handshake messages are built, flattened into a Message, read back, and then compared field
 * by field or by the value equality Lombok generates for the payloads.
 */
package com.amazon.alexa.enablement.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.os.Messenger;
import android.os.Handler;
import android.os.Looper;

import com.amazon.alexa.enablement.common.api.Version;
import com.amazon.alexa.enablement.common.api.application.ApplicationFactory;
import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.api.features.AlexaFeatureStatus;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessEnvironment;
import com.amazon.alexa.enablement.common.fitness.payload.FitnessStatePayload;
import com.amazon.alexa.enablement.common.fitness.stats.AlexaFitnessStats;
import com.amazon.alexa.enablement.common.message.AlexaEnablementMessage;
import com.amazon.alexa.enablement.common.message.ConnectionMessage;
import com.amazon.alexa.enablement.common.message.ConnectionMessageType;
import com.amazon.alexa.enablement.common.message.EnablementMessageType;
import com.amazon.alexa.enablement.common.message.RequestMessage;
import com.amazon.alexa.enablement.common.message.ResponseMessage;
import com.amazon.alexa.enablement.common.message.SystemMessageType;
import com.amazon.alexa.enablement.common.message.payload.Request;
import com.amazon.alexa.enablement.common.message.payload.Response;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message goes to an android.os.Message and back, as a provider app and this app exchange it. */
@RunWith(RobolectricTestRunner.class)
public class MessageRoundTripTest {

    /**
     * Remote application for this app's own package, used as source and provider; the source read
     * back must equal it.
     */
    private static final IRemoteApplication ALEXA = ApplicationFactory.getRemoteApplication("com.amazon.dee.alexaonwearos");

    @Test
    public void sessionStartedComesBackWithItsPayloadType() {
        // Start time is set and end time left null, so a null field must survive the trip as well.
        AlexaFitnessContext context = AlexaFitnessContext.builder()
                .withSessionId("session-1")
                .withActivityType("RUNNING")
                .withEnvironment(AlexaFitnessEnvironment.OUTDOOR)
                .withStartTime(ZonedDateTime.parse("2026-12-15T10:00:00Z"))
                .withStats(AlexaFitnessStats.builder().withSteps(1200).withCalories(80).build())
                .build();
        AlexaEnablementMessage sent = AlexaEnablementMessage.builder()
                .withApi(EnablementMessageType.FITNESS_SESSION_STARTED)
                .withMessageVersion(new Version(1, 0, 0))
                .withSource(ALEXA)
                .withPayload(FitnessStatePayload.Started.builder().withFitnessContext(context).withRemoteProvider(ALEXA).build())
                .build();

        // The same message goes out and comes back, so anything fromMessage fails to restore shows
        // up as an inequality below.
        AlexaEnablementMessage received = AlexaEnablementMessage.fromMessage(sent.toMessage());

        assertEquals(EnablementMessageType.FITNESS_SESSION_STARTED, received.getApi());
        assertEquals(sent.getId(), received.getId());
        assertEquals(ALEXA, received.getSource());
        // Payload equality holds only if fromMessage picked FitnessStatePayload.Started again from
        // the payload's name; the cast below depends on that too.
        assertEquals(sent.getPayload(), received.getPayload());
        assertEquals(context, ((FitnessStatePayload.Started) received.getPayload()).getFitnessContext());
    }

    @Test
    public void requestAndResponsesComeBack() {
        // The request's data is version text; it must come back unchanged.
        Message request = RequestMessage.builder().withApi(SystemMessageType.GET_IS_UPDATE_REQUIRED)
                .withPayload(Request.builder().withData("1.1.0").build()).build().toMessage();
        assertEquals("1.1.0", ((Request) RequestMessage.fromMessage(request).getPayload()).getData());

        Message ready = ResponseMessage.builder().withApi(SystemMessageType.GET_IS_READY)
                .withPayload(Response.builder().withResult(true).build()).build().toMessage();
        // The true passed in comes back boxed as Boolean.TRUE.
        assertEquals(Boolean.TRUE, ((Response) ResponseMessage.fromMessage(ready).getPayload()).getResult());

        AlexaFeatureStatus feature = AlexaFeatureStatus.builder().withName("WorkoutControls").withNamespace("FITNESS")
                .withMinimumVersion(new Version(1, 0, 0)).build();
        Message features = ResponseMessage.builder().withApi(SystemMessageType.GET_FEATURES)
                .withPayload(Response.builder().withResult(Collections.singletonList(feature)).build()).build().toMessage();
        // The feature list does not come back as AlexaFeatureStatus objects: each entry is a map
        // keyed by field name, so readers look up name and namespace.
        List<?> result = (List<?>) ((Response) ResponseMessage.fromMessage(features).getPayload()).getResult();
        assertEquals("WorkoutControls", ((Map<?, ?>) result.get(0)).get("name"));
        assertEquals("FITNESS", ((Map<?, ?>) result.get(0)).get("namespace"));
    }

    @Test
    public void synAndAckKeepTheirReplyTo() {
        // A Messenger on the main looper; here it only needs to exist as a reply-to.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));
        // SYN opens the handshake and ACK answers it; both carry the Messenger to reply on.
        for (ConnectionMessageType type : new ConnectionMessageType[] {ConnectionMessageType.SYN, ConnectionMessageType.ACK}) {
            Message message = ConnectionMessage.builder().withApi(type).withReplyTo(messenger).withSource(ALEXA)
                    .build().toMessage();

            ConnectionMessage received = ConnectionMessage.fromMessage(message);

            assertEquals(type, received.getApi());
            assertEquals(ALEXA, received.getSource());
            // Identity, not equality: the reply-to must be the very same Messenger object, which
            // holds within one process.
            assertTrue(received.getReplyTo() == messenger);
        }
    }
}
