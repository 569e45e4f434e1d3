/*
 * Immutable request payload asking to resume the fitness session named by sessionId. A builder
 * from builder() takes the id through withSessionId, and build() passes that builder to the
 * constructor, which copies the id into a final field. The self-typed generics let withSessionId
 * return the concrete builder through self(). equals and hashCode cover the constant name and
 * sessionId only.
 */
package com.amazon.alexa.enablement.common.message.payload.resume;

import com.amazon.alexa.enablement.common.message.Payload;

public class ResumeFitnessSession extends Payload {
    /**
     * Identical in every instance, so sessionId is the only field that can make two of these
     * unequal.
     */
    public final String name = "ResumeFitnessSession";
    public final String sessionId;

    /**
     * Takes sessionId as the builder holds it when called; if it was never set the payload carries
     * null.
     */
    public ResumeFitnessSession(ResumeFitnessSessionBuilder<?, ?> builder) {
        super(builder);
        sessionId = builder.sessionId;
    }

    public static ResumeFitnessSessionBuilder<?, ?> builder() {
        return new ResumeFitnessSessionBuilderImpl();
    }

    /**
     * Used in reverse by equals, so subclasses that override it to require their own type stay
     * unequal to plain instances in both directions.
     */
    @Override
    public boolean canEqual(Object other) {
        return other instanceof ResumeFitnessSession;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ResumeFitnessSession)) {
            return false;
        }
        ResumeFitnessSession other = (ResumeFitnessSession) o;
        if (!other.canEqual(this)) {
            return false;
        }
        String thisName = getName();
        String otherName = other.getName();
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        String thisSessionId = getSessionId();
        String otherSessionId = other.getSessionId();
        // Null equals only null; otherwise ids must match exactly, case included.
        if (thisSessionId == null ? otherSessionId != null : !thisSessionId.equals(otherSessionId)) {
            return false;
        }
        return true;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        String thisName = getName();
        // Null contributes 43 and overflow wraps. With name hash h and a null sessionId the result
        // is (59 + h) * 59 + 43.
        result = result * prime + (thisName == null ? 43 : thisName.hashCode());
        String thisSessionId = getSessionId();
        result = result * prime + (thisSessionId == null ? 43 : thisSessionId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ResumeFitnessSession(name=" + getName() + ", sessionId=" + getSessionId() + ")";
    }

    public String getName() {
        return name;
    }

    public static final class ResumeFitnessSessionBuilderImpl
            extends ResumeFitnessSessionBuilder<ResumeFitnessSession, ResumeFitnessSessionBuilderImpl> {
        /**
         * Private, so instances come only from builder().
         */
        private ResumeFitnessSessionBuilderImpl() {
        }

        @Override
        public ResumeFitnessSessionBuilderImpl self() {
            return this;
        }

        @Override
        public ResumeFitnessSession build() {
            return new ResumeFitnessSession(this);
        }
    }

    public abstract static class ResumeFitnessSessionBuilder<
            C extends ResumeFitnessSession, B extends ResumeFitnessSessionBuilder<C, B>>
            extends Payload.PayloadBuilder<C, B> {
        public String sessionId;

        @Override
        public String toString() {
            return "ResumeFitnessSession.ResumeFitnessSessionBuilder(super=" + super.toString()
                    + ", sessionId=" + sessionId + ")";
        }

        /**
         * Returns self() to keep the concrete builder type; repeated calls overwrite, the last
         * value wins.
         */
        public B withSessionId(String sessionId) {
            this.sessionId = sessionId;
            return self();
        }

        @Override
        public abstract C build();

        @Override
        public abstract B self();
    }
}
