/*
 * Immutable payload reporting that a fitness session failed to start, carrying the remote
 * application involved, the fitness context and a StartErrorMessageType. Values go into a builder
 * from builder() through chained with* calls; build() passes that builder to the constructor,
 * which copies each field into a final. Generic C/B parameters keep the concrete builder type
 * through every with* via self(). equals, hashCode and toString cover name, provider,
 * fitnessContext and errorMessageType, in that order.
 */
package com.amazon.alexa.enablement.common.message.payload.start;

import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.message.Payload;

public class FitnessSessionStartError extends Payload {
    /**
     * Same constant for every instance, so it never makes two objects of this class unequal.
     */
    public final String name = "FitnessSessionStartError";
    /**
     * Compared and hashed through IRemoteApplication's own equals and hashCode, so equality of
     * whole payloads depends on how that type defines them.
     */
    public final IRemoteApplication provider;
    public final AlexaFitnessContext fitnessContext;
    public final StartErrorMessageType errorMessageType;

    /**
     * Copies whatever the builder holds at call time; a builder reused later yields an object with
     * its updated values, and skipped fields stay null.
     */
    public FitnessSessionStartError(FitnessSessionStartErrorBuilder<?, ?> builder) {
        super(builder);
        provider = builder.provider;
        fitnessContext = builder.fitnessContext;
        errorMessageType = builder.errorMessageType;
    }

    public static FitnessSessionStartErrorBuilder<?, ?> builder() {
        return new FitnessSessionStartErrorBuilderImpl();
    }

    /**
     * equals invokes this on the other object, so a subclass narrowing it to its own type will not
     * equal a plain instance in either direction.
     */
    @Override
    public boolean canEqual(Object other) {
        return other instanceof FitnessSessionStartError;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FitnessSessionStartError)) {
            return false;
        }
        FitnessSessionStartError other = (FitnessSessionStartError) o;
        // Asking other.canEqual(this) rather than this.canEqual keeps equality symmetric with
        // stricter subclasses.
        if (!other.canEqual(this)) {
            return false;
        }
        String thisName = getName();
        String otherName = other.getName();
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        IRemoteApplication thisProvider = getProvider();
        IRemoteApplication otherProvider = other.getProvider();
        // Two null providers match; a null against a set provider does not.
        if (thisProvider == null ? otherProvider != null : !thisProvider.equals(otherProvider)) {
            return false;
        }
        AlexaFitnessContext thisFitnessContext = getFitnessContext();
        AlexaFitnessContext otherFitnessContext = other.getFitnessContext();
        if (thisFitnessContext == null ? otherFitnessContext != null
                : !thisFitnessContext.equals(otherFitnessContext)) {
            return false;
        }
        StartErrorMessageType thisErrorMessageType = getErrorMessageType();
        StartErrorMessageType otherErrorMessageType = other.getErrorMessageType();
        // Enum constants are singletons, so this equals is an identity test.
        if (thisErrorMessageType == null ? otherErrorMessageType != null
                : !thisErrorMessageType.equals(otherErrorMessageType)) {
            // Only these four fields decide equality; anything held by the Payload base is
            // ignored.
            return false;
        }
        return true;
    }

    public StartErrorMessageType getErrorMessageType() {
        return errorMessageType;
    }

    public AlexaFitnessContext getFitnessContext() {
        return fitnessContext;
    }

    public IRemoteApplication getProvider() {
        return provider;
    }

    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        String thisName = getName();
        result = result * prime + (thisName == null ? 43 : thisName.hashCode());
        IRemoteApplication thisProvider = getProvider();
        // Null fields each add 43 and int overflow wraps. With name hash h and all three other
        // fields null: (((59 + h) * 59 + 43) * 59 + 43) * 59 + 43.
        result = result * prime + (thisProvider == null ? 43 : thisProvider.hashCode());
        AlexaFitnessContext thisFitnessContext = getFitnessContext();
        result = result * prime + (thisFitnessContext == null ? 43 : thisFitnessContext.hashCode());
        StartErrorMessageType thisErrorMessageType = getErrorMessageType();
        // Enum hashCode is identity-based, so the total can change between JVM runs; do not store
        // it.
        result = result * prime + (thisErrorMessageType == null ? 43 : thisErrorMessageType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FitnessSessionStartError(name=" + getName() + ", provider=" + getProvider()
                + ", fitnessContext=" + getFitnessContext() + ", errorMessageType=" + getErrorMessageType() + ")";
    }

    public String getName() {
        return name;
    }

    public static final class FitnessSessionStartErrorBuilderImpl
            extends FitnessSessionStartErrorBuilder<
            FitnessSessionStartError, FitnessSessionStartErrorBuilderImpl> {
        /**
         * Private, so builder() is the way to create this implementation.
         */
        private FitnessSessionStartErrorBuilderImpl() {
        }

        @Override
        public FitnessSessionStartErrorBuilderImpl self() {
            return this;
        }

        @Override
        public FitnessSessionStartError build() {
            return new FitnessSessionStartError(this);
        }
    }

    public abstract static class FitnessSessionStartErrorBuilder<
            C extends FitnessSessionStartError, B extends FitnessSessionStartErrorBuilder<C, B>>
            extends Payload.PayloadBuilder<C, B> {
        public StartErrorMessageType errorMessageType;
        public AlexaFitnessContext fitnessContext;
        public IRemoteApplication provider;

        @Override
        public String toString() {
            return "FitnessSessionStartError.FitnessSessionStartErrorBuilder(super=" + super.toString()
                    + ", provider=" + provider + ", fitnessContext=" + fitnessContext
                    + ", errorMessageType=" + errorMessageType + ")";
        }

        /**
         * Each with* returns self() so the chain keeps the concrete builder type; calling one
         * again overwrites the earlier value and null clears it.
         */
        public B withErrorMessageType(StartErrorMessageType errorMessageType) {
            this.errorMessageType = errorMessageType;
            return self();
        }

        public B withFitnessContext(AlexaFitnessContext fitnessContext) {
            this.fitnessContext = fitnessContext;
            return self();
        }

        public B withProvider(IRemoteApplication provider) {
            this.provider = provider;
            return self();
        }

        @Override
        public abstract C build();

        @Override
        public abstract B self();
    }
}
