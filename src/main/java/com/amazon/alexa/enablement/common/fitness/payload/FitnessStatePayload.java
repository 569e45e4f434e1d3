/*
 * Defines the immutable payloads for fitness session state changes: the Request subtypes Start,
 * Pause, Resume and Stop carry a command, and the Response subtypes Started, Paused, Resumed and
 * Ended report an outcome. Each payload is built through its static builder(). The caller chains
 * with-methods on a builder, then calls build(), which hands the builder to the payload
 * constructor; the constructor copies the builder's public fields into final fields. Each of the
 * eight subtypes also fixes a name from a FitnessEnablementApi constant, so the type alone decides
 * that value. equals pairs with canEqual so a parent and a subclass instance never compare equal
 * in either direction, and hashCode folds the same fields using multiplier 59, with 43 used for
 * null.
 */
package com.amazon.alexa.enablement.common.fitness.payload;

import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.fitness.FitnessEnablementApi;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessStartContext;

/**
 * Only holds static nested types; it has no fields or methods of its own, so it is never
 * instantiated for any purpose here.
 */
public class FitnessStatePayload {

    /**
     * Base of the four command payloads; it declares no fields, so anything it carries comes from
     * FitnessPayload through the builder.
     */
    public static class Request extends FitnessPayload {

        /**
         * Public so subclass constructors such as Start(StartBuilder) can chain to it with their
         * own, more specific builder.
         */
        public Request(RequestBuilder<?, ?> builder) {
            super(builder);
        }

        /**
         * The wildcard return type still lets build() be called, and the result is assignable to
         * Request because C is bounded by Request.
         */
        public static RequestBuilder<?, ?> builder() {
            return new RequestBuilderImpl();
        }

        /**
         * Each subtype overrides this with its own instanceof check, so the other object can
         * refuse a match even when it passes the instanceof test in equals.
         */
        @Override
        public boolean canEqual(Object o) {
            return o instanceof Request;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Request)) {
                return false;
            }
            // The check is handed to the other object's canEqual with this as the argument; for
            // request.equals(start), Start.canEqual(request) asks whether request is a Start, gets
            // false, and so keeps equality symmetric with start.equals(request).
            return ((Request) o).canEqual(this);
        }

        @Override
        public int hashCode() {
            // A constant is consistent with equals here because equals compares no fields; every
            // Request therefore lands in the same hash bucket.
            return 1;
        }

        @Override
        public String toString() {
            return "FitnessStatePayload.Request()";
        }

        /**
         * C is the payload type that build() returns, and B is the concrete builder type itself;
         * the recursive bound lets with-methods in subclass builders return B and keep the chain
         * on the most specific builder.
         */
        public abstract static class RequestBuilder<C extends Request, B extends RequestBuilder<C, B>> extends
                FitnessPayload.FitnessPayloadBuilder<C, B> {

            @Override
            public String toString() {
                // Wraps the parent builder's text in super=(...), so each level of the builder
                // hierarchy adds one nesting layer to the output.
                return new StringBuilder("FitnessStatePayload.Request.RequestBuilder(super=")
                        .append(super.toString()).append(")").toString();
            }

            /**
             * Left abstract so that only the final Impl classes decide which payload to create and
             * which builder to return from self().
             */
            @Override
            public abstract C build();

            @Override
            public abstract B self();
        }

        /**
         * Final, with a private constructor, so Request.builder() is the only way to obtain one.
         */
        public static final class RequestBuilderImpl extends RequestBuilder<Request, RequestBuilderImpl> {

            private RequestBuilderImpl() {}

            @Override
            public RequestBuilderImpl self() {
                return this;
            }

            @Override
            public Request build() {
                // A new Request is created on each call, so one builder can produce several
                // payloads, and each payload reads the builder's state as it is at that call.
                return new Request(this);
            }
        }
    }

    /**
     * Command to begin a session; it carries the start context and the application that provides
     * it, but no session id.
     */
    public static final class Start extends Request {

        /**
         * This instance initializer runs after super(builder) returns and before the two
         * assignments below, so the name is already set once the constructor finishes, and every
         * Start holds the same value.
         */
        public final String name = FitnessEnablementApi.START_FITNESS_SESSION.getValue();
        public final AlexaFitnessStartContext startContext;
        public final IRemoteApplication provider;

        /**
         * The builder's fields are read directly; any field left unset stays null here, because
         * neither value is checked.
         */
        public Start(StartBuilder<?, ?> builder) {
            super(builder);
            startContext = builder.startContext;
            provider = builder.provider;
        }

        /**
         * Returns a fresh StartBuilderImpl each time, so builders are never shared between
         * callers.
         */
        public static StartBuilder<?, ?> builder() {
            return new StartBuilderImpl();
        }

        public String getName() {
            return name;
        }

        public AlexaFitnessStartContext getStartContext() {
            return startContext;
        }

        public IRemoteApplication getProvider() {
            return provider;
        }

        @Override
        public boolean canEqual(Object o) {
            return o instanceof Start;
        }

        /**
         * Compares name, then startContext, then provider, stopping at the first mismatch;
         * inherited FitnessPayload state does not take part, because super.equals is not called.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Start)) {
                return false;
            }
            Start other = (Start) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String name = getName();
            String otherName = other.getName();
            // Null-safe comparison: two null values match, while null against a non-null value
            // fails without calling equals on null.
            if (name == null ? otherName != null : !name.equals(otherName)) {
                return false;
            }
            AlexaFitnessStartContext startContext = getStartContext();
            AlexaFitnessStartContext otherStartContext = other.getStartContext();
            if (startContext == null ? otherStartContext != null : !startContext.equals(otherStartContext)) {
                return false;
            }
            IRemoteApplication provider = getProvider();
            IRemoteApplication otherProvider = other.getProvider();
            // The last field decides the result directly; for example, two Starts with equal name
            // and startContext and both providers null are equal.
            return provider == null ? otherProvider == null : provider.equals(otherProvider);
        }

        @Override
        public int hashCode() {
            // Worked example with startContext and provider both null: result = 59 + h(name), then
            // result*59 + 43, then that *59 + 43; int overflow simply wraps around.
            int result = 1;
            String name = getName();
            result = result * 59 + (name == null ? 43 : name.hashCode());
            AlexaFitnessStartContext startContext = getStartContext();
            result = result * 59 + (startContext == null ? 43 : startContext.hashCode());
            IRemoteApplication provider = getProvider();
            return result * 59 + (provider == null ? 43 : provider.hashCode());
        }

        @Override
        public String toString() {
            // Reads the values through the getters, so the output shows exactly the three fields
            // used by equals.
            return new StringBuilder("FitnessStatePayload.Start(name=").append(getName())
                    .append(", startContext=").append(getStartContext()).append(", provider=").append(getProvider())
                    .append(")").toString();
        }

        /**
         * Adds the two Start fields to the request builder; the with-methods return self() so a
         * chain like builder().withProvider(p).withStartContext(c).build() keeps the StartBuilder
         * type throughout.
         */
        public abstract static class StartBuilder<C extends Start, B extends StartBuilder<C, B>> extends
                Request.RequestBuilder<C, B> {

            /**
             * Public and mutable; the Start constructor copies whatever reference these fields
             * hold when build() runs.
             */
            public IRemoteApplication provider;
            public AlexaFitnessStartContext startContext;

            /**
             * Accepts null, which leaves provider null on the built Start; a later call overwrites
             * an earlier one.
             */
            public B withProvider(IRemoteApplication provider) {
                this.provider = provider;
                return self();
            }

            public B withStartContext(AlexaFitnessStartContext startContext) {
                this.startContext = startContext;
                return self();
            }

            @Override
            public String toString() {
                // Appends the parent builder's text first, then this builder's own fields, in the
                // reverse of their declaration order.
                return new StringBuilder("FitnessStatePayload.Start.StartBuilder(super=")
                        .append(super.toString()).append(", startContext=").append(startContext).append(", provider=")
                        .append(provider).append(")").toString();
            }

            @Override
            public abstract C build();

            @Override
            public abstract B self();
        }

        /**
         * Final, with a private constructor, so Start.builder() is the only source of this
         * builder.
         */
        public static final class StartBuilderImpl extends StartBuilder<Start, StartBuilderImpl> {

            private StartBuilderImpl() {}

            @Override
            public StartBuilderImpl self() {
                return this;
            }

            @Override
            public Start build() {
                // Passes this to the public constructor, which reads the fields set by the
                // with-methods.
                return new Start(this);
            }
        }

    }

    /**
     * Command that refers to an existing session by its id; its fields and equality match Resume
     * and Stop and differ only in the name constant.
     */
    public static final class Pause extends Request {

        public final String name = FitnessEnablementApi.PAUSE_FITNESS_SESSION.getValue();
        /**
         * Stored as given; no check rejects null or empty ids, so a Pause built without
         * withSessionId has a null sessionId.
         */
        public final String sessionId;

        /**
         * The name initializer runs after super(builder), then sessionId is copied from the
         * builder.
         */
        public Pause(PauseBuilder<?, ?> builder) {
            super(builder);
            sessionId = builder.sessionId;
        }

        public static PauseBuilder<?, ?> builder() {
            return new PauseBuilderImpl();
        }

        public String getName() {
            return name;
        }

        public String getSessionId() {
            return sessionId;
        }

        @Override
        public boolean canEqual(Object o) {
            return o instanceof Pause;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Pause)) {
                return false;
            }
            // The cast is safe after the instanceof test; the canEqual call below still lets a
            // subclass refuse the match.
            Pause other = (Pause) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String name = getName();
            String otherName = other.getName();
            if (name == null ? otherName != null : !name.equals(otherName)) {
                return false;
            }
            String sessionId = getSessionId();
            String otherSessionId = other.getSessionId();
            // Null-safe final comparison; for example, two Pauses with null sessionId compare
            // equal.
            return sessionId == null ? otherSessionId == null : sessionId.equals(otherSessionId);
        }

        @Override
        public int hashCode() {
            int result = 1;
            String name = getName();
            // Worked example: with a null sessionId, the hash is (59 + h(name))*59 + 43.
            result = result * 59 + (name == null ? 43 : name.hashCode());
            String sessionId = getSessionId();
            return result * 59 + (sessionId == null ? 43 : sessionId.hashCode());
        }

        @Override
        public String toString() {
            return new StringBuilder("FitnessStatePayload.Pause(name=").append(getName())
                    .append(", sessionId=").append(getSessionId()).append(")").toString();
        }

        /**
         * Only adds sessionId to the request builder; build and self stay abstract for
         * PauseBuilderImpl.
         */
        public abstract static class PauseBuilder<C extends Pause, B extends PauseBuilder<C, B>> extends
                Request.RequestBuilder<C, B> {

            public String sessionId;

            /**
             * Returns self() so that the call can be followed by build() on the same chain and
             * yield a Pause.
             */
            public B withSessionId(String sessionId) {
                this.sessionId = sessionId;
                return self();
            }

            @Override
            public String toString() {
                return new StringBuilder("FitnessStatePayload.Pause.PauseBuilder(super=")
                        .append(super.toString()).append(", sessionId=").append(sessionId).append(")").toString();
            }

            @Override
            public abstract C build();

            @Override
            public abstract B self();
        }

        /**
         * Final, with a private constructor; reach it through Pause.builder().
         */
        public static final class PauseBuilderImpl extends PauseBuilder<Pause, PauseBuilderImpl> {

            private PauseBuilderImpl() {}

            @Override
            public PauseBuilderImpl self() {
                return this;
            }

            @Override
            public Pause build() {
                return new Pause(this);
            }
        }

    }

    /**
     * Command to continue a session by id; only its name constant differs from Pause.
     */
    public static final class Resume extends Request {

        public final String name = FitnessEnablementApi.RESUME_FITNESS_SESSION.getValue();
        /**
         * Copied from the builder without validation, so null is kept as null.
         */
        public final String sessionId;

        public Resume(ResumeBuilder<?, ?> builder) {
            super(builder);
            sessionId = builder.sessionId;
        }

        public static ResumeBuilder<?, ?> builder() {
            return new ResumeBuilderImpl();
        }

        public String getName() {
            return name;
        }

        public String getSessionId() {
            return sessionId;
        }

        @Override
        public boolean canEqual(Object o) {
            return o instanceof Resume;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Resume)) {
                return false;
            }
            Resume other = (Resume) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String name = getName();
            String otherName = other.getName();
            if (name == null ? otherName != null : !name.equals(otherName)) {
                return false;
            }
            String sessionId = getSessionId();
            String otherSessionId = other.getSessionId();
            // Equality on the same two fields as Pause; a Resume never equals a Pause with the
            // same id, because the instanceof test fails.
            return sessionId == null ? otherSessionId == null : sessionId.equals(otherSessionId);
        }

        @Override
        public int hashCode() {
            int result = 1;
            String name = getName();
            result = result * 59 + (name == null ? 43 : name.hashCode());
            String sessionId = getSessionId();
            // Same folding as Pause; since the name constant differs, Pause and Resume with the
            // same id usually hash differently, but that is not guaranteed.
            return result * 59 + (sessionId == null ? 43 : sessionId.hashCode());
        }

        @Override
        public String toString() {
            return new StringBuilder("FitnessStatePayload.Resume(name=").append(getName())
                    .append(", sessionId=").append(getSessionId()).append(")").toString();
        }

        /**
         * Builder for Resume; the bound C extends Resume keeps build() typed to Resume or a
         * subtype.
         */
        public abstract static class ResumeBuilder<C extends Resume, B extends ResumeBuilder<C, B>> extends
                Request.RequestBuilder<C, B> {

            public String sessionId;

            /**
             * Overwrites any earlier id; returns self() for chaining.
             */
            public B withSessionId(String sessionId) {
                this.sessionId = sessionId;
                return self();
            }

            @Override
            public String toString() {
                return new StringBuilder("FitnessStatePayload.Resume.ResumeBuilder(super=")
                        .append(super.toString()).append(", sessionId=").append(sessionId).append(")").toString();
            }

            @Override
            public abstract C build();

            @Override
            public abstract B self();
        }

        /**
         * Final, with a private constructor; obtained only through Resume.builder().
         */
        public static final class ResumeBuilderImpl extends ResumeBuilder<Resume, ResumeBuilderImpl> {

            private ResumeBuilderImpl() {}

            @Override
            public ResumeBuilderImpl self() {
                return this;
            }

            @Override
            public Resume build() {
                return new Resume(this);
            }
        }

    }

    /**
     * Command to end a session by id; its shape matches Pause and Resume.
     */
    public static final class Stop extends Request {

        public final String name = FitnessEnablementApi.STOP_FITNESS_SESSION.getValue();
        /**
         * Nullable, as in the other id-carrying commands; nothing here requires it to be set
         * before build().
         */
        public final String sessionId;

        /**
         * The name is set by its initializer after super(builder), then sessionId is copied from
         * the builder.
         */
        public Stop(StopBuilder<?, ?> builder) {
            super(builder);
            sessionId = builder.sessionId;
        }

        public static StopBuilder<?, ?> builder() {
            return new StopBuilderImpl();
        }

        public String getName() {
            return name;
        }

        public String getSessionId() {
            return sessionId;
        }

        @Override
        public boolean canEqual(Object o) {
            return o instanceof Stop;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Stop)) {
                return false;
            }
            Stop other = (Stop) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String name = getName();
            String otherName = other.getName();
            if (name == null ? otherName != null : !name.equals(otherName)) {
                return false;
            }
            // Reached only after the names matched; the session ids then decide the result.
            String sessionId = getSessionId();
            String otherSessionId = other.getSessionId();
            return sessionId == null ? otherSessionId == null : sessionId.equals(otherSessionId);
        }

        @Override
        public int hashCode() {
            // Worked example: for id "s" and name n, the hash is (59 + h(n))*59 + "s".hashCode().
            int result = 1;
            String name = getName();
            result = result * 59 + (name == null ? 43 : name.hashCode());
            String sessionId = getSessionId();
            return result * 59 + (sessionId == null ? 43 : sessionId.hashCode());
        }

        @Override
        public String toString() {
            return new StringBuilder("FitnessStatePayload.Stop(name=").append(getName())
                    .append(", sessionId=").append(getSessionId()).append(")").toString();
        }

        /**
         * Builder for Stop, which adds only the sessionId field.
         */
        public abstract static class StopBuilder<C extends Stop, B extends StopBuilder<C, B>> extends
                Request.RequestBuilder<C, B> {

            public String sessionId;

            /**
             * Accepts null; the Stop built afterwards stores whatever this field holds at build()
             * time.
             */
            public B withSessionId(String sessionId) {
                this.sessionId = sessionId;
                return self();
            }

            @Override
            public String toString() {
                return new StringBuilder("FitnessStatePayload.Stop.StopBuilder(super=")
                        .append(super.toString()).append(", sessionId=").append(sessionId).append(")").toString();
            }

            @Override
            public abstract C build();

            @Override
            public abstract B self();
        }

        /**
         * Final, with a private constructor, so Stop.builder() is its only factory.
         */
        public static final class StopBuilderImpl extends StopBuilder<Stop, StopBuilderImpl> {

            private StopBuilderImpl() {}

            @Override
            public StopBuilderImpl self() {
                return this;
            }

            @Override
            public Stop build() {
                return new Stop(this);
            }
        }

    }

    /**
     * Base of the four outcome payloads; the two fields it adds are inherited by Started, Paused,
     * Resumed and Ended.
     */
    public static class Response extends FitnessPayload {

        /**
         * The provider reported with the outcome; it may be null when the builder never set it.
         */
        public final IRemoteApplication remoteProvider;
        /**
         * Context reported with the outcome; it is nullable for the same reason.
         */
        public final AlexaFitnessContext fitnessContext;

        /**
         * Public so the subtype constructors can chain to it; both fields are copied from the
         * builder after FitnessPayload has processed it.
         */
        public Response(ResponseBuilder<?, ?> builder) {
            super(builder);
            this.remoteProvider = builder.remoteProvider;
            this.fitnessContext = builder.fitnessContext;
        }

        /**
         * Creates a plain Response builder; the subtypes provide their own builder() for their own
         * types.
         */
        public static ResponseBuilder<?, ?> builder() {
            return new ResponseBuilderImpl();
        }

        public IRemoteApplication getRemoteProvider() {
            return remoteProvider;
        }

        public AlexaFitnessContext getFitnessContext() {
            return fitnessContext;
        }

        @Override
        public boolean canEqual(Object o) {
            return o instanceof Response;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Response)) {
                return false;
            }
            // After the cast, canEqual lets a subtype such as Started refuse to equal a plain
            // Response, which keeps equality symmetric.
            Response other = (Response) o;
            if (!other.canEqual(this)) {
                return false;
            }
            IRemoteApplication remoteProvider = getRemoteProvider();
            IRemoteApplication otherRemoteProvider = other.getRemoteProvider();
            // Null-safe comparison of the providers; a mismatch ends the comparison before the
            // contexts are checked.
            if (remoteProvider == null ? otherRemoteProvider != null : !remoteProvider.equals(otherRemoteProvider)) {
                return false;
            }
            AlexaFitnessContext fitnessContext = getFitnessContext();
            AlexaFitnessContext otherFitnessContext = other.getFitnessContext();
            // Worked example: both contexts null and providers equal means the two Responses are
            // equal.
            return fitnessContext == null ? otherFitnessContext == null : fitnessContext.equals(otherFitnessContext);
        }

        @Override
        public int hashCode() {
            int result = 1;
            IRemoteApplication remoteProvider = getRemoteProvider();
            // Uses the same 59/43 folding as the request types: the hash starts at 59 +
            // h(remoteProvider) and is then multiplied by 59 and added to h(fitnessContext).
            result = result * 59 + (remoteProvider == null ? 43 : remoteProvider.hashCode());
            AlexaFitnessContext fitnessContext = getFitnessContext();
            return result * 59 + (fitnessContext == null ? 43 : fitnessContext.hashCode());
        }

        @Override
        public String toString() {
            // Shows both fields, which are the same ones used by equals and hashCode.
            return new StringBuilder("FitnessStatePayload.Response(remoteProvider=")
                    .append(getRemoteProvider()).append(", fitnessContext=").append(getFitnessContext()).append(")")
                    .toString();
        }

        /**
         * Carries the two shared Response fields, so every outcome builder below inherits
         * withRemoteProvider and withFitnessContext.
         */
        public abstract static class ResponseBuilder<C extends Response, B extends ResponseBuilder<C, B>> extends
                FitnessPayload.FitnessPayloadBuilder<C, B> {

            /**
             * Public fields read directly by the Response constructor at build() time.
             */
            public AlexaFitnessContext fitnessContext;
            public IRemoteApplication remoteProvider;

            /**
             * Returns self(), so on a StartedBuilder the chain stays typed as that builder and
             * build() yields a Started.
             */
            public B withRemoteProvider(IRemoteApplication remoteProvider) {
                this.remoteProvider = remoteProvider;
                return self();
            }

            /**
             * Accepts null, which leaves fitnessContext null on the built payload.
             */
            public B withFitnessContext(AlexaFitnessContext fitnessContext) {
                this.fitnessContext = fitnessContext;
                return self();
            }

            @Override
            public String toString() {
                return new StringBuilder("FitnessStatePayload.Response.ResponseBuilder(super=")
                        .append(super.toString()).append(", remoteProvider=").append(remoteProvider)
                        .append(", fitnessContext=").append(fitnessContext).append(")").toString();
            }

            @Override
            public abstract C build();

            @Override
            public abstract B self();
        }

        /**
         * Final, with a private constructor; reach it through Response.builder().
         */
        public static final class ResponseBuilderImpl extends ResponseBuilder<Response, ResponseBuilderImpl> {

            private ResponseBuilderImpl() {}

            @Override
            public ResponseBuilderImpl self() {
                return this;
            }

            @Override
            public Response build() {
                return new Response(this);
            }
        }
    }

    /**
     * Outcome reporting that a session began; it adds only a fixed name to the Response fields.
     */
    public static final class Started extends Response {

        /**
         * Runs after super(builder) has set the inherited fields, so a fully built Started has all
         * three values.
         */
        public final String name = FitnessEnablementApi.FITNESS_SESSION_STARTED.getValue();

        /**
         * The constructor has no body beyond the super call, because the name comes from its
         * initializer.
         */
        public Started(StartedBuilder<?, ?> builder) {
            super(builder);
        }

        /**
         * Returns a builder that still offers the inherited withRemoteProvider and
         * withFitnessContext.
         */
        public static StartedBuilder<?, ?> builder() {
            return new StartedBuilderImpl();
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean canEqual(Object o) {
            return o instanceof Started;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Started)) {
                return false;
            }
            Started other = (Started) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String name = getName();
            String otherName = other.getName();
            // Equality here looks only at name, and super.equals is not called, so remoteProvider
            // and fitnessContext do not affect whether two Started payloads are equal.
            return name == null ? otherName == null : name.equals(otherName);
        }

        @Override
        public int hashCode() {
            String name = getName();
            // Equivalent to starting at 1 and computing 1*59 + h(name); for example, a null name
            // would give 59 + 43 = 102.
            return 59 + (name == null ? 43 : name.hashCode());
        }

        @Override
        public String toString() {
            return new StringBuilder("FitnessStatePayload.Started(name=").append(getName()).append(")")
                    .toString();
        }

        /**
         * Adds no fields; it only narrows the builder to Started and labels its toString.
         */
        public abstract static class StartedBuilder<C extends Started, B extends StartedBuilder<C, B>> extends
                Response.ResponseBuilder<C, B> {

            @Override
            public String toString() {
                return new StringBuilder("FitnessStatePayload.Started.StartedBuilder(super=")
                        .append(super.toString()).append(")").toString();
            }

            @Override
            public abstract C build();

            @Override
            public abstract B self();
        }

        /**
         * Final, with a private constructor; Started.builder() is its only source.
         */
        public static final class StartedBuilderImpl extends StartedBuilder<Started, StartedBuilderImpl> {

            private StartedBuilderImpl() {}

            @Override
            public StartedBuilderImpl self() {
                return this;
            }

            @Override
            public Started build() {
                return new Started(this);
            }
        }
    }

    /**
     * Outcome reporting that a session was paused; it has the same shape as Started with a
     * different name constant.
     */
    public static final class Paused extends Response {

        /**
         * Set after super(builder) returns, so the inherited fields are already in place when this
         * runs.
         */
        public final String name = FitnessEnablementApi.FITNESS_SESSION_PAUSED.getValue();

        /**
         * Only chains to Response; the name comes from its initializer.
         */
        public Paused(PausedBuilder<?, ?> builder) {
            super(builder);
        }

        public static PausedBuilder<?, ?> builder() {
            return new PausedBuilderImpl();
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean canEqual(Object o) {
            return o instanceof Paused;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Paused)) {
                return false;
            }
            Paused other = (Paused) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String name = getName();
            String otherName = other.getName();
            // As with Started, only name is compared; the inherited Response fields are left out.
            return name == null ? otherName == null : name.equals(otherName);
        }

        @Override
        public int hashCode() {
            String name = getName();
            // Worked example: 59 + h(name), the same folding as a result that starts at 1.
            return 59 + (name == null ? 43 : name.hashCode());
        }

        @Override
        public String toString() {
            return new StringBuilder("FitnessStatePayload.Paused(name=").append(getName()).append(")")
                    .toString();
        }

        /**
         * Builder for Paused; it inherits the two Response with-methods and adds nothing.
         */
        public abstract static class PausedBuilder<C extends Paused, B extends PausedBuilder<C, B>> extends
                Response.ResponseBuilder<C, B> {

            @Override
            public String toString() {
                return new StringBuilder("FitnessStatePayload.Paused.PausedBuilder(super=")
                        .append(super.toString()).append(")").toString();
            }

            @Override
            public abstract C build();

            @Override
            public abstract B self();
        }

        /**
         * Final, with a private constructor; obtained through Paused.builder().
         */
        public static final class PausedBuilderImpl extends PausedBuilder<Paused, PausedBuilderImpl> {

            private PausedBuilderImpl() {}

            @Override
            public PausedBuilderImpl self() {
                return this;
            }

            @Override
            public Paused build() {
                return new Paused(this);
            }
        }
    }

    /**
     * Outcome reporting that a session continued; it has the same shape as Started and Paused.
     */
    public static final class Resumed extends Response {

        /**
         * Fixed for every Resumed, so the type alone decides this value.
         */
        public final String name = FitnessEnablementApi.FITNESS_SESSION_RESUMED.getValue();

        /**
         * Delegates all builder fields to Response.
         */
        public Resumed(ResumedBuilder<?, ?> builder) {
            super(builder);
        }

        public static ResumedBuilder<?, ?> builder() {
            return new ResumedBuilderImpl();
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean canEqual(Object o) {
            return o instanceof Resumed;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Resumed)) {
                return false;
            }
            Resumed other = (Resumed) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String name = getName();
            String otherName = other.getName();
            // Only the name decides equality; two Resumed payloads with different contexts still
            // compare equal.
            return name == null ? otherName == null : name.equals(otherName);
        }

        @Override
        public int hashCode() {
            String name = getName();
            // Hash covers the same single field as equals, which keeps the two consistent.
            return 59 + (name == null ? 43 : name.hashCode());
        }

        @Override
        public String toString() {
            return new StringBuilder("FitnessStatePayload.Resumed(name=").append(getName()).append(")")
                    .toString();
        }

        /**
         * Builder for Resumed; it adds no fields of its own.
         */
        public abstract static class ResumedBuilder<C extends Resumed, B extends ResumedBuilder<C, B>> extends
                Response.ResponseBuilder<C, B> {

            @Override
            public String toString() {
                return new StringBuilder("FitnessStatePayload.Resumed.ResumedBuilder(super=")
                        .append(super.toString()).append(")").toString();
            }

            @Override
            public abstract C build();

            @Override
            public abstract B self();
        }

        /**
         * Final, with a private constructor, reached through Resumed.builder().
         */
        public static final class ResumedBuilderImpl extends ResumedBuilder<Resumed, ResumedBuilderImpl> {

            private ResumedBuilderImpl() {}

            @Override
            public ResumedBuilderImpl self() {
                return this;
            }

            @Override
            public Resumed build() {
                return new Resumed(this);
            }
        }

    }

    /**
     * Outcome reporting that a session ended; it requires a reason and may carry a flag for the
     * workout summary.
     */
    public static final class Ended extends Response {

        /**
         * Never null on a constructed Ended, because the constructor throws instead.
         */
        public final AlexaFitnessSessionEndedReason reason;
        public final String name = FitnessEnablementApi.FITNESS_SESSION_ENDED.getValue();
        /**
         * Boxed, so it has three states: true, false, and null when the builder never set it.
         */
        public final Boolean isWorkoutSummaryEnabled;

        /**
         * The reason is copied first and checked before the flag is read, so an invalid builder
         * fails without setting the flag.
         */
        public Ended(EndedBuilder<?, ?> builder) {
            super(builder);
            reason = builder.reason;
            // This check covers builders whose withReason was never called, or whose public reason
            // field was set to null directly, because withReason's own check cannot see those
            // cases.
            if (reason == null) {
                throw new NullPointerException("reason is marked non-null but is null");
            }
            // No check here; null is stored as given.
            isWorkoutSummaryEnabled = builder.isWorkoutSummaryEnabled;
        }

        /**
         * The returned builder must receive a non-null reason before build(), or build() throws
         * NullPointerException.
         */
        public static EndedBuilder<?, ?> builder() {
            return new EndedBuilderImpl();
        }

        public AlexaFitnessSessionEndedReason getReason() {
            return reason;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the boxed value, so callers that unbox it must handle null.
         */
        public Boolean getIsWorkoutSummaryEnabled() {
            return isWorkoutSummaryEnabled;
        }

        @Override
        public boolean canEqual(Object o) {
            return o instanceof Ended;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Ended)) {
                return false;
            }
            Ended other = (Ended) o;
            if (!other.canEqual(this)) {
                return false;
            }
            // Compares the flag first, then name, then reason; inherited Response fields and
            // super.equals are not part of the comparison.
            Boolean isWorkoutSummaryEnabled = getIsWorkoutSummaryEnabled();
            Boolean otherIsWorkoutSummaryEnabled = other.getIsWorkoutSummaryEnabled();
            if (isWorkoutSummaryEnabled == null ? otherIsWorkoutSummaryEnabled != null
                    : !isWorkoutSummaryEnabled.equals(otherIsWorkoutSummaryEnabled)) {
                return false;
            }
            String name = getName();
            String otherName = other.getName();
            if (name == null ? otherName != null : !name.equals(otherName)) {
                return false;
            }
            AlexaFitnessSessionEndedReason reason = getReason();
            AlexaFitnessSessionEndedReason otherReason = other.getReason();
            // The reason is always set once construction succeeds, so in practice this compares
            // two non-null reasons with equals.
            return reason == null ? otherReason == null : reason.equals(otherReason);
        }

        @Override
        public int hashCode() {
            // Folds the fields in the same order that equals compares them.
            int result = 1;
            Boolean isWorkoutSummaryEnabled = getIsWorkoutSummaryEnabled();
            // Worked example: a null flag gives 59 + 43 = 102, while Boolean.TRUE, whose hashCode
            // is 1231, gives 59 + 1231 = 1290.
            result = result * 59 + (isWorkoutSummaryEnabled == null ? 43 : isWorkoutSummaryEnabled.hashCode());
            String name = getName();
            result = result * 59 + (name == null ? 43 : name.hashCode());
            AlexaFitnessSessionEndedReason reason = getReason();
            // Continuing the example with a null flag: (102*59 + h(name))*59 + h(reason); int
            // overflow wraps around.
            return result * 59 + (reason == null ? 43 : reason.hashCode());
        }

        @Override
        public String toString() {
            // Lists name, reason and flag, which is a different order from equals, but the same
            // three fields.
            return new StringBuilder("FitnessStatePayload.Ended(name=").append(getName())
                    .append(", reason=").append(getReason()).append(", isWorkoutSummaryEnabled=")
                    .append(getIsWorkoutSummaryEnabled()).append(")").toString();
        }

        /**
         * Adds reason and the summary flag to the Response builder; reason is the only field in
         * this file that is required before build().
         */
        public abstract static class EndedBuilder<C extends Ended, B extends EndedBuilder<C, B>> extends
                Response.ResponseBuilder<C, B> {

            /**
             * Public, so it can be set without going through withReason; the Ended constructor
             * rechecks it for that reason.
             */
            public AlexaFitnessSessionEndedReason reason;
            public Boolean isWorkoutSummaryEnabled;

            /**
             * Fails fast when the reason is null, so the error surfaces at the call that set it
             * rather than later at build().
             */
            public B withReason(AlexaFitnessSessionEndedReason reason) {
                // Throws before assigning, so a rejected call leaves any earlier reason in place.
                if (reason == null) {
                    throw new NullPointerException("reason is marked non-null but is null");
                }
                this.reason = reason;
                return self();
            }

            /**
             * Null is accepted and kept, which leaves the built flag in its unset state.
             */
            public B withIsWorkoutSummaryEnabled(Boolean isWorkoutSummaryEnabled) {
                this.isWorkoutSummaryEnabled = isWorkoutSummaryEnabled;
                return self();
            }

            @Override
            public String toString() {
                return new StringBuilder("FitnessStatePayload.Ended.EndedBuilder(super=")
                        .append(super.toString()).append(", reason=").append(reason)
                        .append(", isWorkoutSummaryEnabled=").append(isWorkoutSummaryEnabled).append(")").toString();
            }

            @Override
            public abstract C build();

            @Override
            public abstract B self();
        }

        /**
         * Final, with a private constructor; Ended.builder() is its only factory.
         */
        public static final class EndedBuilderImpl extends EndedBuilder<Ended, EndedBuilderImpl> {

            private EndedBuilderImpl() {}

            @Override
            public EndedBuilderImpl self() {
                return this;
            }

            @Override
            public Ended build() {
                // May throw NullPointerException from the constructor when no reason was set.
                return new Ended(this);
            }
        }
    }
}
