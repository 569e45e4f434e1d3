/*
 * Groups unit enums for energy, time, distance and count. Each constant stores a string equal to
 * its own name, which the shared UnitType interface returns, so callers read the unit of any of
 * these kinds in the same way.
 */
package com.amazon.alexa.enablement.common.unit;

import lombok.AllArgsConstructor;

public final class AlexaMeasureUnit {

  /**
   Interface that represent the unit type.
   **/
  public interface UnitType {
    /**
     * Returns the string stored with the constant, which matches its enum name: KILOMETER gives
     * "KILOMETER".
     */
    String getValue();
  }

  /**
   Energy unit.
   **/
  @SuppressWarnings("unused")
  @AllArgsConstructor
  public enum Energy implements UnitType {
    CALORIE("CALORIE"),
    KILOCALORIE("KILOCALORIE");

    /**
     * Filled by the Lombok all-args constructor from each constant's argument.
     */
    public final String value;

    @Override
    public String getValue() {
      return this.value;
    }
  }

  /**
   Time unit.
   **/
  @AllArgsConstructor
  public enum Time implements UnitType {
    SECOND("SECOND"),
    MINUTE("MINUTE"),
    HOUR("HOUR");

    public final String value;

    @Override
    public String getValue() {
      return this.value;
    }
  }

  /**
   Distance unit.
   **/
  @SuppressWarnings("unused")
  @AllArgsConstructor
  public enum Distance implements UnitType {
    FOOT("FOOT"),
    KILOMETER("KILOMETER"),
    METER("METER"),
    MILE("MILE"),
    YARD("YARD");

    public final String value;

    @Override
    public String getValue() {
      return this.value;
    }
  }

  /**
   Number unit.
   **/
  @SuppressWarnings("unused")
  @AllArgsConstructor
  public enum Number implements UnitType {
    COUNT("COUNT");

    public final String value;

    @Override
    public String getValue() {
      return this.value;
    }
  }
}
