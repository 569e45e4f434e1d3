/*
 * Defines a payload reporting that pausing a fitness session failed, carrying an error reason and
 * a fitness context. Outside code gets a builder from builder(), sets values with the
 * with-methods, and calls build(). build() passes the builder to the constructor, which hands it
 * to Payload and then copies each field once into final fields. Equality and hashing use the
 * constant name plus reason and context, and either of those two may be null.
 */
package com.amazon.alexa.enablement.common.message.payload.pause;

import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.message.Payload;

public class FitnessSessionPauseError extends Payload {
  /** name of the message */
  public final String name = "FitnessSessionPauseError";

  public final PauseErrorMessageType reason;
  public final AlexaFitnessContext fitnessContext;

  /**
   * Copies the builder's current values without checks, so any field left unset stays null; later
   * changes to the builder do not alter this object.
   */
  public FitnessSessionPauseError(
      FitnessSessionPauseError.FitnessSessionPauseErrorBuilder<?, ?> b) {
    super(b);
    this.reason = b.reason;
    this.fitnessContext = b.fitnessContext;
  }

  /**
   * The Impl constructor is private, so outside code gets a builder only here; each call returns a
   * fresh builder whose fields are all null.
   */
  public static FitnessSessionPauseError.FitnessSessionPauseErrorBuilder<?, ?> builder() {
    return new FitnessSessionPauseError.FitnessSessionPauseErrorBuilderImpl();
  }

  public String getName() {
    return this.name;
  }

  public PauseErrorMessageType getReason() {
    return this.reason;
  }

  public AlexaFitnessContext getFitnessContext() {
    return this.fitnessContext;
  }

  @Override
  public boolean canEqual(Object other) {
    return other instanceof FitnessSessionPauseError;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof FitnessSessionPauseError)) {
      return false;
    }
    FitnessSessionPauseError other = (FitnessSessionPauseError) o;
    // Asks the other object whether it accepts this one, so a subclass that narrows canEqual keeps
    // equality symmetric.
    if (!other.canEqual(this)) {
      return false;
    }
    String thisName = this.getName();
    String otherName = other.getName();
    if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
      return false;
    }
    PauseErrorMessageType thisReason = this.getReason();
    PauseErrorMessageType otherReason = other.getReason();
    if (thisReason == null ? otherReason != null : !thisReason.equals(otherReason)) {
      return false;
    }
    AlexaFitnessContext thisContext = this.getFitnessContext();
    AlexaFitnessContext otherContext = other.getFitnessContext();
    if (thisContext == null ? otherContext != null : !thisContext.equals(otherContext)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // With reason and context both null the result is ((59 + n) * 59 + 43) * 59 + 43, where n is
    // the name's hash; int overflow wraps silently.
    int result = 1;
    String thisName = this.getName();
    result = result * 59 + (thisName == null ? 43 : thisName.hashCode());
    PauseErrorMessageType thisReason = this.getReason();
    result = result * 59 + (thisReason == null ? 43 : thisReason.hashCode());
    AlexaFitnessContext thisContext = this.getFitnessContext();
    result = result * 59 + (thisContext == null ? 43 : thisContext.hashCode());
    return result;
  }

  public String toString() {
    return "FitnessSessionPauseError(name="
        + this.getName()
        + ", reason="
        + this.getReason()
        + ", fitnessContext="
        + this.getFitnessContext()
        + ")";
  }

  /**
   * B is the concrete builder type, so each with-method returns it through self() and calls chain
   * in any order without casts.
   */
  public abstract static class FitnessSessionPauseErrorBuilder<
          C extends FitnessSessionPauseError,
          B extends FitnessSessionPauseError.FitnessSessionPauseErrorBuilder<C, B>>
      extends Payload.PayloadBuilder<C, B> {
    public PauseErrorMessageType reason;
    public AlexaFitnessContext fitnessContext;

    public B withReason(PauseErrorMessageType reason) {
      this.reason = reason;
      return self();
    }

    public B withFitnessContext(AlexaFitnessContext fitnessContext) {
      this.fitnessContext = fitnessContext;
      return self();
    }

    public abstract B self();

    public abstract C build();

    public String toString() {
      return "FitnessSessionPauseError.FitnessSessionPauseErrorBuilder(super="
          + super.toString()
          + ", reason="
          + this.reason
          + ", fitnessContext="
          + this.fitnessContext
          + ")";
    }
  }

  public static final class FitnessSessionPauseErrorBuilderImpl
      extends FitnessSessionPauseError.FitnessSessionPauseErrorBuilder<
          FitnessSessionPauseError, FitnessSessionPauseError.FitnessSessionPauseErrorBuilderImpl> {
    private FitnessSessionPauseErrorBuilderImpl() {}

    public FitnessSessionPauseError.FitnessSessionPauseErrorBuilderImpl self() {
      return this;
    }

    /**
     * Each call builds a new instance from the builder's current state, so one builder can be
     * reused to make several payloads that are equal here.
     */
    public FitnessSessionPauseError build() {
      return new FitnessSessionPauseError(this);
    }
  }
}
