/*
 * Immutable payload announcing that a fitness session started, holding the remote application that
 * provides it and the fitness context. Callers fill a builder from builder() with chained with*
 * calls, then build() hands the builder to the constructor, which copies its fields into finals.
 * The self-typed C/B generics let each with* return the concrete builder through self(). equals,
 * hashCode and toString all use name, remoteProvider and fitnessContext.
 */
package com.amazon.alexa.enablement.common.message.payload.start;

import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.message.Payload;

public class FitnessSessionStarted extends Payload {
    /**
     * One constant for every instance, so it never distinguishes two objects of this class.
     */
    public final String name = "FitnessSessionStarted";
    /**
     * Equality and hashing rely on IRemoteApplication's own equals and hashCode.
     */
    public final IRemoteApplication remoteProvider;
    public final AlexaFitnessContext fitnessContext;

    /**
     * Reads the builder's current fields, so values set after one build() show up in the next;
     * unset fields become null.
     */
    public FitnessSessionStarted(FitnessSessionStartedBuilder<?, ?> builder) {
        super(builder);
        remoteProvider = builder.remoteProvider;
        fitnessContext = builder.fitnessContext;
    }

    public static FitnessSessionStartedBuilder<?, ?> builder() {
        return new FitnessSessionStartedBuilderImpl();
    }

    /**
     * equals calls this on the other object, so a subclass overriding it to require its own type
     * stays unequal to plain instances both ways.
     */
    @Override
    public boolean canEqual(Object other) {
        return other instanceof FitnessSessionStarted;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FitnessSessionStarted)) {
            return false;
        }
        FitnessSessionStarted other = (FitnessSessionStarted) o;
        // Checking the other side's canEqual keeps equality symmetric when a subclass is compared.
        if (!other.canEqual(this)) {
            return false;
        }
        String thisName = getName();
        String otherName = other.getName();
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        IRemoteApplication thisRemoteProvider = getRemoteProvider();
        IRemoteApplication otherRemoteProvider = other.getRemoteProvider();
        // Null matches only null; otherwise the provider's own equals decides.
        if (thisRemoteProvider == null ? otherRemoteProvider != null
                : !thisRemoteProvider.equals(otherRemoteProvider)) {
            return false;
        }
        AlexaFitnessContext thisFitnessContext = getFitnessContext();
        AlexaFitnessContext otherFitnessContext = other.getFitnessContext();
        if (thisFitnessContext == null ? otherFitnessContext != null
                : !thisFitnessContext.equals(otherFitnessContext)) {
            // Only name, remoteProvider and fitnessContext count; state held by the Payload base
            // is not compared.
            return false;
        }
        return true;
    }

    public AlexaFitnessContext getFitnessContext() {
        return fitnessContext;
    }

    public IRemoteApplication getRemoteProvider() {
        return remoteProvider;
    }

    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        String thisName = getName();
        // A null field adds 43 and int overflow wraps. With name hash h and both other fields null
        // the result is ((59 + h) * 59 + 43) * 59 + 43.
        result = result * prime + (thisName == null ? 43 : thisName.hashCode());
        IRemoteApplication thisRemoteProvider = getRemoteProvider();
        result = result * prime + (thisRemoteProvider == null ? 43 : thisRemoteProvider.hashCode());
        AlexaFitnessContext thisFitnessContext = getFitnessContext();
        result = result * prime + (thisFitnessContext == null ? 43 : thisFitnessContext.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FitnessSessionStarted(name=" + getName() + ", remoteProvider=" + getRemoteProvider()
                + ", fitnessContext=" + getFitnessContext() + ")";
    }

    public String getName() {
        return name;
    }

    public static final class FitnessSessionStartedBuilderImpl
            extends FitnessSessionStartedBuilder<
            FitnessSessionStarted, FitnessSessionStartedBuilderImpl> {
        /**
         * Private, so instances come only from builder().
         */
        private FitnessSessionStartedBuilderImpl() {
        }

        @Override
        public FitnessSessionStartedBuilderImpl self() {
            return this;
        }

        @Override
        public FitnessSessionStarted build() {
            return new FitnessSessionStarted(this);
        }
    }

    public abstract static class FitnessSessionStartedBuilder<
            C extends FitnessSessionStarted, B extends FitnessSessionStartedBuilder<C, B>>
            extends Payload.PayloadBuilder<C, B> {
        public AlexaFitnessContext fitnessContext;
        public IRemoteApplication remoteProvider;

        @Override
        public String toString() {
            return "FitnessSessionStarted.FitnessSessionStartedBuilder(super=" + super.toString()
                    + ", remoteProvider=" + remoteProvider + ", fitnessContext=" + fitnessContext + ")";
        }

        public B withFitnessContext(AlexaFitnessContext fitnessContext) {
            this.fitnessContext = fitnessContext;
            return self();
        }

        /**
         * Returns self() to keep the concrete builder type for further calls; null clears the
         * provider, and a later call replaces an earlier one.
         */
        public B withRemoteProvider(IRemoteApplication remoteProvider) {
            this.remoteProvider = remoteProvider;
            return self();
        }

        @Override
        public abstract C build();

        @Override
        public abstract B self();
    }
}
