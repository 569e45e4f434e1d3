/*
 * Defines a payload reporting that a fitness session was paused, carrying a pause time, the
 * provider application and a fitness context. Outside code gets a builder from builder(), fills it
 * through chained with-methods, and calls build(). build() passes the builder to the constructor,
 * which hands it to Payload and copies the three values into final fields. equals and hashCode
 * cover the constant name and all three values, and any of those values may be null.
 */
package com.amazon.alexa.enablement.common.message.payload.pause;

import com.amazon.alexa.enablement.common.api.application.IRemoteApplication;
import com.amazon.alexa.enablement.common.fitness.context.AlexaFitnessContext;
import com.amazon.alexa.enablement.common.message.Payload;

public class FitnessSessionPaused extends Payload {
  /** name of the message */
  public final String name = "FitnessSessionPaused";

  /**
   * Kept as a plain string; nothing in this class parses or checks it.
   */
  public final String pauseTime;
  public final IRemoteApplication provider;
  public final AlexaFitnessContext fitnessContext;

  /**
   * Takes whatever the builder holds at this moment with no validation, so unset values stay null;
   * the object refers to the same provider and context objects the builder held.
   */
  public FitnessSessionPaused(FitnessSessionPaused.FitnessSessionPausedBuilder<?, ?> b) {
    super(b);
    this.pauseTime = b.pauseTime;
    this.provider = b.provider;
    this.fitnessContext = b.fitnessContext;
  }

  /**
   * The Impl constructor is private, so outside code gets a builder only through this method; each
   * call starts with all fields null.
   */
  public static FitnessSessionPaused.FitnessSessionPausedBuilder<?, ?> builder() {
    return new FitnessSessionPaused.FitnessSessionPausedBuilderImpl();
  }

  public String getName() {
    return this.name;
  }

  public String getPauseTime() {
    return this.pauseTime;
  }

  public IRemoteApplication getProvider() {
    return this.provider;
  }

  public AlexaFitnessContext getFitnessContext() {
    return this.fitnessContext;
  }

  @Override
  public boolean canEqual(Object other) {
    return other instanceof FitnessSessionPaused;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof FitnessSessionPaused)) {
      return false;
    }
    FitnessSessionPaused other = (FitnessSessionPaused) o;
    // Lets the other object reject this one through its own canEqual, so a subclass that narrows
    // canEqual does not make equals one-sided.
    if (!other.canEqual(this)) {
      return false;
    }
    String thisName = this.getName();
    String otherName = other.getName();
    if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
      return false;
    }
    String thisPauseTime = this.getPauseTime();
    String otherPauseTime = other.getPauseTime();
    // Two null pause times count as equal, and null never equals a non-null value.
    if (thisPauseTime == null ? otherPauseTime != null : !thisPauseTime.equals(otherPauseTime)) {
      return false;
    }
    IRemoteApplication thisProvider = this.getProvider();
    IRemoteApplication otherProvider = other.getProvider();
    if (thisProvider == null ? otherProvider != null : !thisProvider.equals(otherProvider)) {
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
    // Each field multiplies the running total by 59 and adds the field's hash, or 43 for null;
    // with all three values null the result is (((59 + n) * 59 + 43) * 59 + 43) * 59 + 43, where n
    // is the name's hash.
    int result = 1;
    String thisName = this.getName();
    result = result * 59 + (thisName == null ? 43 : thisName.hashCode());
    String thisPauseTime = this.getPauseTime();
    result = result * 59 + (thisPauseTime == null ? 43 : thisPauseTime.hashCode());
    IRemoteApplication thisProvider = this.getProvider();
    result = result * 59 + (thisProvider == null ? 43 : thisProvider.hashCode());
    AlexaFitnessContext thisContext = this.getFitnessContext();
    result = result * 59 + (thisContext == null ? 43 : thisContext.hashCode());
    return result;
  }

  public String toString() {
    return "FitnessSessionPaused(name="
        + this.getName()
        + ", pauseTime="
        + this.getPauseTime()
        + ", provider="
        + this.getProvider()
        + ", fitnessContext="
        + this.getFitnessContext()
        + ")";
  }

  /**
   * B names the concrete builder type, so withPauseTime, withProvider and withFitnessContext
   * return it through self() and keep the chain typed.
   */
  public abstract static class FitnessSessionPausedBuilder<
          C extends FitnessSessionPaused,
          B extends FitnessSessionPaused.FitnessSessionPausedBuilder<C, B>>
      extends Payload.PayloadBuilder<C, B> {
    /**
     * These fields are public, so they can be set directly as well as through the with-methods;
     * build reads them either way.
     */
    public String pauseTime;
    public IRemoteApplication provider;
    public AlexaFitnessContext fitnessContext;

    public B withPauseTime(String pauseTime) {
      this.pauseTime = pauseTime;
      return self();
    }

    public B withProvider(IRemoteApplication provider) {
      this.provider = provider;
      return self();
    }

    public B withFitnessContext(AlexaFitnessContext fitnessContext) {
      this.fitnessContext = fitnessContext;
      return self();
    }

    public abstract B self();

    public abstract C build();

    public String toString() {
      return "FitnessSessionPaused.FitnessSessionPausedBuilder(super="
          + super.toString()
          + ", pauseTime="
          + this.pauseTime
          + ", provider="
          + this.provider
          + ", fitnessContext="
          + this.fitnessContext
          + ")";
    }
  }

  public static final class FitnessSessionPausedBuilderImpl
      extends FitnessSessionPaused.FitnessSessionPausedBuilder<
          FitnessSessionPaused, FitnessSessionPaused.FitnessSessionPausedBuilderImpl> {
    private FitnessSessionPausedBuilderImpl() {}

    public FitnessSessionPaused.FitnessSessionPausedBuilderImpl self() {
      return this;
    }

    /**
     * Every call creates a new payload from the current builder values, so repeated calls on one
     * builder give equal but separate objects.
     */
    public FitnessSessionPaused build() {
      return new FitnessSessionPaused(this);
    }
  }
}
