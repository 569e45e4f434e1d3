/*
 * Immutable payload announcing that a fitness session was resumed, holding the resume time as a
 * string and the fitness context. A builder from builder() collects values through chained with*
 * calls, and build() hands that builder to the constructor, which copies its fields into finals.
 * Generic C/B parameters let with* return the concrete builder via self() so subclassed builders
 * can chain. equals, hashCode and toString all cover name, resumeTime and fitnessContext.
 */
package com.amazon.alexa.enablement.common.message.payload.resume;

import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.message.Payload;

public class FitnessSessionResumed extends Payload {
    /**
     * Same constant in every instance, so comparing it never separates two objects of this class.
     */
    public final String name = "FitnessSessionResumed";
    /**
     * Kept exactly as given; nothing here parses it or checks its format, so equality is plain
     * string equality.
     */
    public final String resumeTime;
    public final AlexaFitnessContext fitnessContext;

    /**
     * Copies the builder's fields as they are when called; any field the caller skipped stays
     * null.
     */
    public FitnessSessionResumed(FitnessSessionResumedBuilder<?, ?> builder) {
        super(builder);
        resumeTime = builder.resumeTime;
        fitnessContext = builder.fitnessContext;
    }

    public static FitnessSessionResumedBuilder<?, ?> builder() {
        return new FitnessSessionResumedBuilderImpl();
    }

    /**
     * Called on the other object by equals, so a subclass overriding this to demand its own type
     * will not equal a plain instance either way round.
     */
    @Override
    public boolean canEqual(Object other) {
        return other instanceof FitnessSessionResumed;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FitnessSessionResumed)) {
            return false;
        }
        FitnessSessionResumed other = (FitnessSessionResumed) o;
        // Checking other.canEqual(this) keeps equals symmetric with subclasses that tighten
        // canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        String thisName = getName();
        String otherName = other.getName();
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        String thisResumeTime = getResumeTime();
        String otherResumeTime = other.getResumeTime();
        // Null matches only null; timestamps written in different string forms for the same moment
        // compare as unequal.
        if (thisResumeTime == null ? otherResumeTime != null : !thisResumeTime.equals(otherResumeTime)) {
            return false;
        }
        AlexaFitnessContext thisFitnessContext = getFitnessContext();
        AlexaFitnessContext otherFitnessContext = other.getFitnessContext();
        // Equality here relies on AlexaFitnessContext.equals; fields held by the Payload base are
        // not compared.
        if (thisFitnessContext == null ? otherFitnessContext != null
                : !thisFitnessContext.equals(otherFitnessContext)) {
            return false;
        }
        return true;
    }

    public AlexaFitnessContext getFitnessContext() {
        return fitnessContext;
    }

    public String getResumeTime() {
        return resumeTime;
    }

    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        String thisName = getName();
        // Each null field contributes 43 and int overflow wraps. With name hash h and both other
        // fields null: ((59 + h) * 59 + 43) * 59 + 43.
        result = result * prime + (thisName == null ? 43 : thisName.hashCode());
        String thisResumeTime = getResumeTime();
        result = result * prime + (thisResumeTime == null ? 43 : thisResumeTime.hashCode());
        AlexaFitnessContext thisFitnessContext = getFitnessContext();
        result = result * prime + (thisFitnessContext == null ? 43 : thisFitnessContext.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FitnessSessionResumed(name=" + getName() + ", resumeTime=" + getResumeTime()
                + ", fitnessContext=" + getFitnessContext() + ")";
    }

    public String getName() {
        return name;
    }

    public static final class FitnessSessionResumedBuilderImpl
            extends FitnessSessionResumedBuilder<
            FitnessSessionResumed, FitnessSessionResumedBuilderImpl> {
        /**
         * Private, leaving builder() as the route to this implementation.
         */
        private FitnessSessionResumedBuilderImpl() {
        }

        @Override
        public FitnessSessionResumedBuilderImpl self() {
            return this;
        }

        @Override
        public FitnessSessionResumed build() {
            return new FitnessSessionResumed(this);
        }
    }

    public abstract static class FitnessSessionResumedBuilder<
            C extends FitnessSessionResumed, B extends FitnessSessionResumedBuilder<C, B>>
            extends Payload.PayloadBuilder<C, B> {
        public AlexaFitnessContext fitnessContext;
        public String resumeTime;

        @Override
        public String toString() {
            return "FitnessSessionResumed.FitnessSessionResumedBuilder(super=" + super.toString()
                    + ", resumeTime=" + resumeTime + ", fitnessContext=" + fitnessContext + ")";
        }

        public B withFitnessContext(AlexaFitnessContext fitnessContext) {
            this.fitnessContext = fitnessContext;
            return self();
        }

        /**
         * Returns self() so further with* calls keep the concrete builder type; a null argument
         * clears the value.
         */
        public B withResumeTime(String resumeTime) {
            this.resumeTime = resumeTime;
            return self();
        }

        @Override
        public abstract C build();

        @Override
        public abstract B self();
    }
}
