/*
 * Immutable message payload reporting that resuming a fitness session failed, carrying the
 * session's fitness context and a ResumeErrorMessageType reason. Callers obtain a builder from
 * builder(), set values through the chained with* methods, then call build(), which passes the
 * builder to the constructor so its current fields are copied into final fields. The self-typed
 * C/B generics let every with* call return the concrete builder type through self(), so chains
 * still compile against a subclassed builder. equals, hashCode and toString cover the constant
 * name plus the two payload fields.
 */
package com.amazon.alexa.enablement.common.message.payload.resume;

import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.message.Payload;

public class FitnessSessionResumeError extends Payload {
    /**
     * Initialised to the same constant in every instance, so within this class it never makes two
     * objects unequal and is never null.
     */
    public final String name = "FitnessSessionResumeError";
    public final AlexaFitnessContext fitnessContext;
    public final ResumeErrorMessageType reason;

    /**
     * Reads the builder at call time, so a builder reused after build() produces a new object
     * holding whatever values it has then; fields never set arrive as null.
     */
    public FitnessSessionResumeError(FitnessSessionResumeErrorBuilder<?, ?> builder) {
        super(builder);
        fitnessContext = builder.fitnessContext;
        reason = builder.reason;
    }

    public static FitnessSessionResumeErrorBuilder<?, ?> builder() {
        return new FitnessSessionResumeErrorBuilderImpl();
    }

    /**
     * equals calls this on the other object, so a subclass that narrows it to its own type stops
     * matching plain instances in both directions.
     */
    @Override
    public boolean canEqual(Object other) {
        return other instanceof FitnessSessionResumeError;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FitnessSessionResumeError)) {
            return false;
        }
        FitnessSessionResumeError other = (FitnessSessionResumeError) o;
        // Asking other rather than this keeps equality symmetric when other is a subclass with a
        // stricter canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        String thisName = getName();
        String otherName = other.getName();
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        // Two nulls count as equal, null against non-null does not; only name, fitnessContext and
        // reason are compared, so anything the Payload base holds takes no part.
        AlexaFitnessContext thisFitnessContext = getFitnessContext();
        AlexaFitnessContext otherFitnessContext = other.getFitnessContext();
        if (thisFitnessContext == null ? otherFitnessContext != null
                : !thisFitnessContext.equals(otherFitnessContext)) {
            return false;
        }
        ResumeErrorMessageType thisReason = getReason();
        ResumeErrorMessageType otherReason = other.getReason();
        if (thisReason == null ? otherReason != null : !thisReason.equals(otherReason)) {
            return false;
        }
        return true;
    }

    public AlexaFitnessContext getFitnessContext() {
        return fitnessContext;
    }

    public ResumeErrorMessageType getReason() {
        return reason;
    }

    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        String thisName = getName();
        // A null field adds 43 instead of a hash, and int overflow wraps silently. With name hash
        // h and both payload fields null the result is ((59 + h) * 59 + 43) * 59 + 43.
        result = result * prime + (thisName == null ? 43 : thisName.hashCode());
        AlexaFitnessContext thisFitnessContext = getFitnessContext();
        result = result * prime + (thisFitnessContext == null ? 43 : thisFitnessContext.hashCode());
        ResumeErrorMessageType thisReason = getReason();
        // Enum hashCode is identity-based, so this total can differ between JVM runs and should
        // not be persisted.
        result = result * prime + (thisReason == null ? 43 : thisReason.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FitnessSessionResumeError(name=" + getName() + ", fitnessContext=" + getFitnessContext()
                + ", reason=" + getReason() + ")";
    }

    public String getName() {
        return name;
    }

    public static final class FitnessSessionResumeErrorBuilderImpl
            extends FitnessSessionResumeErrorBuilder<
            FitnessSessionResumeError, FitnessSessionResumeErrorBuilderImpl> {
        /**
         * Private, so builder() is the way to get an instance of this implementation.
         */
        private FitnessSessionResumeErrorBuilderImpl() {
        }

        @Override
        public FitnessSessionResumeErrorBuilderImpl self() {
            return this;
        }

        @Override
        public FitnessSessionResumeError build() {
            return new FitnessSessionResumeError(this);
        }
    }

    public abstract static class FitnessSessionResumeErrorBuilder<
            C extends FitnessSessionResumeError, B extends FitnessSessionResumeErrorBuilder<C, B>>
            extends Payload.PayloadBuilder<C, B> {
        public AlexaFitnessContext fitnessContext;
        public ResumeErrorMessageType reason;

        @Override
        public String toString() {
            return "FitnessSessionResumeError.FitnessSessionResumeErrorBuilder(super=" + super.toString()
                    + ", fitnessContext=" + fitnessContext + ", reason=" + reason + ")";
        }

        /**
         * Returning self() keeps the concrete builder type through the chain; passing null clears
         * a value set earlier.
         */
        public B withFitnessContext(AlexaFitnessContext fitnessContext) {
            this.fitnessContext = fitnessContext;
            return self();
        }

        public B withReason(ResumeErrorMessageType reason) {
            this.reason = reason;
            return self();
        }

        @Override
        public abstract C build();

        @Override
        public abstract B self();
    }
}
