/*
 * Concrete fitness announcement that pairs a session context with the stat to lead with. Callers
 * start from builder(context), set the leading stat through the inherited chain, then call build,
 * which hands the builder to the constructor. The constructor copies the inherited fields via
 * super and then rejects a missing context or leading stat with NullPointerException, so every
 * built instance holds both.
 */
package com.amazon.alexa.enablement.common.fitness.announcement;

import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.fitness.stats.AlexaFitnessStatType;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * A fitness announcement built from the context of a fitness session and a
 * leading stat.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class AlexaFitnessStatsAnnouncement extends AlexaFitnessAnnouncement {

    // Fixed identifier, the same for every instance.
    @Getter
    public final String name = "AlexaFitnessStatsAnnouncement";

    @NonNull public AlexaFitnessContext context;

    @NonNull public AlexaFitnessStatType leadingStat;

    // The null checks run at build time, so a builder that never had withLeadingStat called fails
    // here rather than when the setter is skipped.
    public AlexaFitnessStatsAnnouncement(AlexaFitnessStatsAnnouncementBuilder<?, ?> builder) {
        super(builder);
        this.context = builder.context;
        if (this.context == null) {
            throw new NullPointerException("context is marked non-null but is null");
        }
        this.leadingStat = builder.leadingStat;
        if (this.leadingStat == null) {
            throw new NullPointerException("leadingStat is marked non-null but is null");
        }
    }

    /** Create an AlexaFitnessStatsAnnouncement Builder with a given context */
    public static AlexaFitnessStatsAnnouncementBuilder builder(
            AlexaFitnessContext context) {
        // Returns the raw builder type, so chained calls lose the generic self type.
        return internalBuilder().withContext(context);
    }

    // Only way to obtain a builder instance, since the implementation's constructor is private.
    public static AlexaFitnessStatsAnnouncementBuilder<?, ?> internalBuilder() {
        return new AlexaFitnessStatsAnnouncementBuilderImpl();
    }

    // Lets the generated equals treat another object as comparable only when it is this type or a
    // subclass.
    @Override
    public boolean canEqual(final Object other) {
        return other instanceof AlexaFitnessStatsAnnouncement;
    }

    // Closes the generic recursion by binding C to this announcement and B to itself, which makes
    // self return this same object.
    public static final class AlexaFitnessStatsAnnouncementBuilderImpl
            extends AlexaFitnessStatsAnnouncementBuilder<AlexaFitnessStatsAnnouncement, AlexaFitnessStatsAnnouncementBuilderImpl> {
        private AlexaFitnessStatsAnnouncementBuilderImpl() {}

        @Override
        public AlexaFitnessStatsAnnouncementBuilderImpl self() {
            return this;
        }

        @Override
        public AlexaFitnessStatsAnnouncement build() {
            return new AlexaFitnessStatsAnnouncement(this);
        }
    }

    public abstract static class AlexaFitnessStatsAnnouncementBuilder<
                    C extends AlexaFitnessStatsAnnouncement,
                    B extends AlexaFitnessStatsAnnouncementBuilder<C, B>>
            extends AlexaFitnessAnnouncementBuilder<C, B> {

        public AlexaFitnessContext context;

        public AlexaFitnessStatType leadingStat;

        @Override
        public abstract B self();

        @Override
        public abstract C build();

        /**
         * Returns self so the call can be chained with the inherited with-methods.
         */
        public B withContext(@NonNull AlexaFitnessContext context) {
            this.context = context;
            return self();
        }

        /**
         * Required before build, as the constructor rejects a null leading stat.
         */
        public B withLeadingStat(@NonNull AlexaFitnessStatType leadingStat) {
            this.leadingStat = leadingStat;
            return self();
        }

        @Override
        public String toString() {
            return "AlexaFitnessStatsAnnouncement.AlexaFitnessStatsAnnouncementBuilder(super="
                    + super.toString()
                    + ", context="
                    + this.context
                    + ", leadingStat="
                    + this.leadingStat
                    + ")";
        }
    }
}
