/*
 * Defines a payload asking for a fitness session, named by its id, to be paused. Outside code gets
 * a builder from builder(), sets the id with withSessionId, and calls build(). build() passes the
 * builder to the constructor, which hands it to Payload and copies the id into a final field.
 * Equality and hashing use the constant name and the id, and the id may be null.
 */
package com.amazon.alexa.enablement.common.message.payload.pause;

import com.amazon.alexa.enablement.common.message.Payload;

public class PauseFitnessSession extends Payload {
  /** name of the message */
  public final String name = "PauseFitnessSession";

  public final String sessionId;

  /**
   * Copies the id without checking it, so a builder that never received an id yields a null
   * session id.
   */
  public PauseFitnessSession(PauseFitnessSession.PauseFitnessSessionBuilder<?, ?> b) {
    super(b);
    this.sessionId = b.sessionId;
  }

  /**
   * Because the Impl constructor is private, this is where outside code gets a builder; each call
   * returns a new one.
   */
  public static PauseFitnessSession.PauseFitnessSessionBuilder<?, ?> builder() {
    return new PauseFitnessSession.PauseFitnessSessionBuilderImpl();
  }

  public String getName() {
    return this.name;
  }

  public String getSessionId() {
    return this.sessionId;
  }

  @Override
  public boolean canEqual(Object other) {
    return other instanceof PauseFitnessSession;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof PauseFitnessSession)) {
      return false;
    }
    PauseFitnessSession other = (PauseFitnessSession) o;
    // Asks the other object whether it accepts this one, so equality stays symmetric when a
    // subclass narrows canEqual.
    if (!other.canEqual(this)) {
      return false;
    }
    String thisName = this.getName();
    String otherName = other.getName();
    if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
      return false;
    }
    String thisSessionId = this.getSessionId();
    String otherSessionId = other.getSessionId();
    if (thisSessionId == null ? otherSessionId != null : !thisSessionId.equals(otherSessionId)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Starting from 1, the result is (59 + n) * 59 + s, where n is the name's hash and s is the
    // id's hash, or 43 when the id is null.
    int result = 1;
    String thisName = this.getName();
    result = result * 59 + (thisName == null ? 43 : thisName.hashCode());
    String thisSessionId = this.getSessionId();
    result = result * 59 + (thisSessionId == null ? 43 : thisSessionId.hashCode());
    return result;
  }

  public String toString() {
    return "PauseFitnessSession(name=" + this.getName() + ", sessionId=" + this.getSessionId() + ")";
  }

  /**
   * B is the concrete builder type, so withSessionId returns it through self() and a subclass
   * builder can add its own chained setters.
   */
  public abstract static class PauseFitnessSessionBuilder<
          C extends PauseFitnessSession,
          B extends PauseFitnessSession.PauseFitnessSessionBuilder<C, B>>
      extends Payload.PayloadBuilder<C, B> {
    public String sessionId;

    public B withSessionId(String sessionId) {
      this.sessionId = sessionId;
      return self();
    }

    public abstract B self();

    public abstract C build();

    public String toString() {
      return "PauseFitnessSession.PauseFitnessSessionBuilder(super="
          + super.toString()
          + ", sessionId="
          + this.sessionId
          + ")";
    }
  }

  public static final class PauseFitnessSessionBuilderImpl
      extends PauseFitnessSession.PauseFitnessSessionBuilder<
          PauseFitnessSession, PauseFitnessSession.PauseFitnessSessionBuilderImpl> {
    private PauseFitnessSessionBuilderImpl() {}

    public PauseFitnessSession.PauseFitnessSessionBuilderImpl self() {
      return this;
    }

    /**
     * Each call makes a new payload from the current id, so one builder can produce several equal
     * payloads.
     */
    public PauseFitnessSession build() {
      return new PauseFitnessSession(this);
    }
  }
}
