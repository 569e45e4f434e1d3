package com.amazon.dee.alexaonwearosv2jni.standin;

import android.util.Log;

import com.amazon.dee.alexaonwearosv2jni.JNIDALBridge;
import com.facebook.jni.HybridData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native voice client (libalexaonwearosv2jni), which is not in the tree. Its C
 * half (stubs/native) hands every native call here. It keeps the DAL objects that the app hands
 * it, runs the main handler and plays the voice service's part: it answers Initialize, signs in
 * through the Storage object, streams the microphone on a press and then sends the answers that a
 * caller queued. It recognises no speech and invents no answers.
 */
public final class NativeCore {

    private static final String TAG = "NativeCore";
    /** Where the service keeps its sign-in through the Storage object. */
    public static final String TOKEN_KEY = "standin.refreshToken";
    private static final long MESSAGE_GAP_MILLIS = 60;

    /** The names of the native methods called so far, in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** The actions of the button presses that the app reported, in order. */
    public static final List<String> pressActions = new CopyOnWriteArrayList<>();
    /** The messages the app sent to the service, in order. */
    public static final List<JsonObject> received = new CopyOnWriteArrayList<>();
    /** Whether the voice service can be reached; when not, Initialize is answered but no connection follows. */
    public static volatile boolean reachable = true;
    /** How long the user speaks once the microphone streams. */
    public static volatile long listenMillis = 800;
    /** How long the service's speech lasts, between SPEAKING and IDLE. */
    public static volatile long speechMillis = 1500;

    private static final Queue<List<String>> turns = new ConcurrentLinkedQueue<>();
    private static final AtomicInteger audioChunks = new AtomicInteger();
    private static final AtomicInteger interaction = new AtomicInteger();
    private static final ExecutorService service = Executors.newSingleThreadExecutor();
    private static volatile JNIDALBridge.Builder layers;
    private static volatile String code;

    private NativeCore() {
    }

    public static Object call(Object self, String method, Object[] args) {
        calls.add(method);
        lastArgs.put(method, args == null ? new Object[0] : args);
        switch (method) {
            case "initHybrid":
                return new HybridData();
            case "initializeBuilder":
                layers = (JNIDALBridge.Builder) args[0];
                return null;
            case "mainApplicationHandlerRun":
                return runMainHandler();
            case "sendDebug":
                return Log.d((String) args[0], (String) args[1]);
            case "sendInfo":
                return Log.i((String) args[0], (String) args[1]);
            case "sendWarn":
                return Log.w((String) args[0], (String) args[1]);
            case "sendError":
                return Log.e((String) args[0], (String) args[1]);
            case "sendMessageNativeService":
                onMessage(JsonParser.parseString((String) args[0]).getAsJsonObject());
                return null;
            case "sendDeviceAudioData":
                audioChunks.incrementAndGet();
                return null;
            case "notifyAlexaButtonPress":
                pressActions.add((String) args[0]);
                int turn = interaction.incrementAndGet();
                service.execute(() -> interact(turn));
                return null;
            default:
                return null;
        }
    }

    /**
     * Queues the messages (JSON, as the service sends them) that answer the next press; each
     * further list answers the turn after it, e.g. when an answer expects a reply.
     */
    public static void answerNextPress(String... messages) {
        turns.add(Arrays.asList(messages));
    }

    /** The names of the messages the app sent, in order. */
    public static List<String> receivedNames() {
        List<String> names = new ArrayList<>();
        for (JsonObject message : received) {
            names.add(message.has("name") ? message.get("name").getAsString() : "");
        }
        return names;
    }

    /** The sign-in code on offer, or null when none was sent. */
    public static String code() {
        return code;
    }

    /** The user completes sign-in on the phone with the code on offer. */
    public static void completeSignIn() {
        service.execute(() -> {
            layers.getAbstractStorage().writeKeyValue(TOKEN_KEY, "token-" + code);
            sendMedici("{\"type\":\"authorizationChange\",\"state\":\"REFRESHED\"}");
            // connecting to the service with the new token takes a moment
            pause(1000);
            sendConnection("ACL_CLIENT_REQUEST");
            sendState("IDLE");
        });
    }

    /** Sends a message to the app as the service does, e.g. a render template. */
    public static void send(String json) {
        service.execute(() -> deliver(json));
    }

    /** A MediciWebMessage event whose inner JSON is the given one. */
    public static String medici(String innerJson) {
        JsonObject payload = new JsonObject();
        payload.addProperty("payload", innerJson);
        return envelope("MediciWebMessage", newId(), "event", payload);
    }

    /** A StateUpdated event of the given state and payload. */
    public static String stateUpdated(String state, String payloadJson) {
        JsonObject payload = new JsonObject();
        payload.addProperty("state", state);
        payload.add("payload", JsonParser.parseString(payloadJson));
        return envelope("StateUpdated", newId(), "event", payload);
    }

    /** Tells the app that the handler runs, then blocks until its thread is interrupted. */
    private static Integer runMainHandler() {
        layers.getAbstractAlexaState().notifyMainHandlerInitialized();
        try {
            Thread.sleep(Long.MAX_VALUE);
        } catch (InterruptedException e) {
            Log.i(TAG, "main handler cancelled");
        }
        return 0;
    }

    private static void onMessage(JsonObject message) {
        received.add(message);
        String name = message.has("name") ? message.get("name").getAsString() : "";
        switch (name) {
            case "Initialize":
                String id = message.get("id").getAsString();
                service.execute(() -> {
                    deliver(envelope("Initialize", id, "response",
                            JsonParser.parseString("{\"Settings\":{\"captionsEnabled\":\"true\"}}").getAsJsonObject()));
                    if (!reachable) {
                        return;
                    } else if (layers.getAbstractStorage().readKeyValue(TOKEN_KEY).isEmpty()) {
                        offerCode();
                    } else {
                        sendConnection("CONNECTED");
                        sendState("IDLE");
                    }
                });
                break;
            case "RequestCBLAuthFlow":
                service.execute(NativeCore::offerCode);
                break;
            case "CancelForegroundChannel":
                interaction.incrementAndGet();
                service.execute(() -> {
                    layers.getAbstractAudioIn().stopStreamingAudioData();
                    sendState("IDLE");
                });
                break;
            case "LogOut":
                service.execute(() -> layers.getAbstractStorage().removeKeyValue(TOKEN_KEY));
                break;
            default:
                break;
        }
    }

    private static void offerCode() {
        code = String.format("%06X", new SecureRandom().nextInt(0x1000000));
        sendMedici("{\"type\":\"requestAuthorization\",\"url\":\"https://www.amazon.com/code\",\"code\":\"" + code + "\"}");
    }

    /** One turn: listens until audio came, thinks, speaks the queued answers, then goes idle. */
    private static void interact(int turn) {
        List<String> answers = turns.poll();
        audioChunks.set(0);
        layers.getAbstractAudioIn().startStreamingAudioData();
        sendState("LISTENING");
        for (int waited = 0; audioChunks.get() == 0 && waited < 3000; waited += 10) {
            pause(10);
        }
        // the user speaks for a moment
        pause(listenMillis);
        layers.getAbstractAudioIn().stopStreamingAudioData();
        if (interaction.get() != turn) {
            return;
        }
        sendState("THINKING");
        layers.getAbstractAudioFocus().requestAudioFocus();
        sendState("SPEAKING");
        boolean expecting = false;
        for (String answer : answers == null ? new ArrayList<String>() : answers) {
            deliver(answer);
            expecting |= answer.contains("\\\"EXPECTING\\\"");
        }
        pause(speechMillis);
        layers.getAbstractAudioFocus().releaseAudioFocus();
        if (interaction.get() != turn) {
            return;
        }
        if (expecting) {
            interact(turn);
        } else {
            sendState("IDLE");
        }
    }

    private static void sendState(String state) {
        sendMedici("{\"type\":\"alexaStateChanged\",\"state\":\"" + state + "\"}");
    }

    private static void sendConnection(String reason) {
        deliver(stateUpdated("ConnectionStatus", "{\"status\":\"CONNECTED\",\"reason\":\"" + reason + "\"}"));
    }

    private static void sendMedici(String innerJson) {
        deliver(medici(innerJson));
    }

    private static void deliver(String json) {
        layers.getAbstractWebAndNativeBridge().receiveMessageNativeService(json);
        pause(MESSAGE_GAP_MILLIS);
    }

    private static String envelope(String name, String id, String objective, JsonObject payload) {
        JsonObject message = new JsonObject();
        message.addProperty("name", name);
        message.addProperty("id", id);
        message.addProperty("objective", objective);
        message.addProperty("timestamp", System.currentTimeMillis());
        message.add("payload", payload);
        return message.toString();
    }

    private static String newId() {
        return Long.toHexString(new SecureRandom().nextLong());
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The arguments of the latest call of each native method, by method name. */
    public static final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();

    /** The device layers the app handed over at start-up (null before), for calls the core makes into them. */
    public static JNIDALBridge.Builder layers() {
        return layers;
    }
}
