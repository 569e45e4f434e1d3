/*
 * Abstract base for fitness announcements that adds an optional motivation flag to
 * AlexaAnnouncement. Subclass builders extend the nested self-typed builder, and the subclass
 * constructor passes that builder here so the superclass fields are copied first and the flag
 * after them.
 */
package com.amazon.alexa.enablement.common.fitness.announcement;

import com.amazon.alexa.enablement.common.AlexaAnnouncement;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@EqualsAndHashCode(callSuper = true)
public abstract class AlexaFitnessAnnouncement extends AlexaAnnouncement {

    /**
     * Boxed so it stays null when the builder never set it.
     */
    @Getter public Boolean isMotivationEnabled;

    public AlexaFitnessAnnouncement(AlexaFitnessAnnouncementBuilder<?, ?> builder) {
        super(builder);
        this.isMotivationEnabled = builder.isMotivationEnabled;
    }

    @Override
    public String toString() {
        // Prints only this class's field; superclass state is left out.
        return "AlexaFitnessAnnouncement(isMotivationEnabled=" + this.getIsMotivationEnabled() + ")";
    }

    /**
     * C is the concrete announcement built and B the concrete builder, so with-methods inherited
     * from any level return B and chaining keeps the subclass setters in reach.
     */
    public static abstract class AlexaFitnessAnnouncementBuilder<C extends AlexaFitnessAnnouncement, B extends AlexaFitnessAnnouncementBuilder<C, B>> extends AlexaAnnouncement.AlexaAnnouncementBuilder<C, B> {
        public Boolean isMotivationEnabled;

        public B withIsMotivationEnabled(Boolean isMotivationEnabled) {
            this.isMotivationEnabled = isMotivationEnabled;
            return self();
        }

        @Override
        public abstract B self();

        @Override
        public abstract C build();

        @Override
        public String toString() {
            return "AlexaFitnessAnnouncement.AlexaFitnessAnnouncementBuilder(super=" + super.toString() + ", isMotivationEnabled=" + this.isMotivationEnabled + ")";
        }
    }
}
