/*
 * Abstract payload that adds no state to FitnessPayload: a concrete subclass's builder is passed
 * up through the constructor, and toString wraps the parent builder's text.
 */
package com.amazon.alexa.enablement.common;

import com.amazon.alexa.enablement.common.fitness.payload.FitnessPayload;

/**
 * Defines a message for an Alexa Announcement.
 */
public abstract class AlexaAnnouncement extends FitnessPayload {

  public AlexaAnnouncement(final AlexaAnnouncementBuilder<?, ?> b) {
    super(b);
  }

  @Override
  public String toString() {
    return "AlexaAnnouncement()";
  }

  /**
   * B names the concrete builder, so self can return it for chaining; subclasses supply both self
   * and build.
   */
  public abstract static class AlexaAnnouncementBuilder<
          C extends AlexaAnnouncement, B extends AlexaAnnouncementBuilder<C, B>>
      extends FitnessPayloadBuilder<C, B> {
    @Override
    public String toString() {
      return "AlexaAnnouncement.AlexaAnnouncementBuilder(super=" + super.toString() + ")";
    }

    @Override
    public abstract C build();

    @Override
    public abstract B self();
  }
}
