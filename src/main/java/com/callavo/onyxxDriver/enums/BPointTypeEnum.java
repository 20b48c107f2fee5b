/*
 * Defines a frozen Niagara enum of ten point kinds and derives from each one the IO category,
 * universal-input mode and input flags the driver needs. getIoType folds the ten ordinals into
 * four BIoTypeEnum values, and getPathPart goes through it, so the path prefix depends only on
 * that category. getUniversalMode, isPulse and isBooleanInput are separate switches over the same
 * ordinals.
 */
package com.callavo.onyxxDriver.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The order of these ranges matches the ordinals 0 to 9 declared below, which the switches in this
 * class rely on.
 */
@NiagaraType
@NiagaraEnum(range = {
  @Range("booleanResistiveInput"),
  @Range("booleanVoltageInput"),
  @Range("booleanCurrentInput"),
  @Range("resistiveInput"),
  @Range("currentInput"),
  @Range("voltageInput"),
  @Range("resistivePulseInput"),
  @Range("booleanOutput"),
  @Range("voltageOutput"),
  @Range("pressureInput"),
})
public final class BPointTypeEnum
  extends BFrozenEnum
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Range values

  public static final int BOOLEAN_RESISTIVE_INPUT = 0;
  public static final int BOOLEAN_VOLTAGE_INPUT = 1;
  public static final int BOOLEAN_CURRENT_INPUT = 2;
  public static final int RESISTIVE_INPUT = 3;
  public static final int CURRENT_INPUT = 4;
  public static final int VOLTAGE_INPUT = 5;
  public static final int RESISTIVE_PULSE_INPUT = 6;
  public static final int BOOLEAN_OUTPUT = 7;
  public static final int VOLTAGE_OUTPUT = 8;
  public static final int PRESSURE_INPUT = 9;

  public static final BPointTypeEnum booleanResistiveInput = new BPointTypeEnum(BOOLEAN_RESISTIVE_INPUT);
  public static final BPointTypeEnum booleanVoltageInput = new BPointTypeEnum(BOOLEAN_VOLTAGE_INPUT);
  public static final BPointTypeEnum booleanCurrentInput = new BPointTypeEnum(BOOLEAN_CURRENT_INPUT);
  public static final BPointTypeEnum resistiveInput = new BPointTypeEnum(RESISTIVE_INPUT);
  public static final BPointTypeEnum currentInput = new BPointTypeEnum(CURRENT_INPUT);
  public static final BPointTypeEnum voltageInput = new BPointTypeEnum(VOLTAGE_INPUT);
  public static final BPointTypeEnum resistivePulseInput = new BPointTypeEnum(RESISTIVE_PULSE_INPUT);
  public static final BPointTypeEnum booleanOutput = new BPointTypeEnum(BOOLEAN_OUTPUT);
  public static final BPointTypeEnum voltageOutput = new BPointTypeEnum(VOLTAGE_OUTPUT);
  public static final BPointTypeEnum pressureInput = new BPointTypeEnum(PRESSURE_INPUT);

  /**
   * Get the dynamic range instance for this enum.
   */
  public static BPointTypeEnum make(int ordinal)
  {
    return (BPointTypeEnum)booleanResistiveInput.getRange().get(ordinal, false);
  }

  /**
   * Get the dynamic range instance for this enum.
   */
  public static BPointTypeEnum make(String tag)
  {
    return (BPointTypeEnum)booleanResistiveInput.getRange().get(tag);
  }

  /**
   * Private constructor - don't call this!
   */
  private BPointTypeEnum(int ordinal)
  {
    super(ordinal);
  }

  //endregion Range values

  //region Fields

  public static final BPointTypeEnum DEFAULT = booleanResistiveInput;
  
  //endregion Fields

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointTypeEnum.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  public BIoTypeEnum getIoType(){
    // Only the three output and pressure ordinals are matched by name; the other seven, from
    // booleanResistiveInput (0) to resistivePulseInput (6), fall through to universalInput, so
    // currentInput (4) gives universalInput.
    switch(getOrdinal()){
      case BOOLEAN_OUTPUT:
        return BIoTypeEnum.booleanOutput;
      case VOLTAGE_OUTPUT:
        return BIoTypeEnum.analogOutput;
      case PRESSURE_INPUT:
        return BIoTypeEnum.pressureInput;
      default:
        return BIoTypeEnum.universalInput;
    }
  }
  
  // Boolean and analog variants of the same measurement share a mode, so booleanCurrentInput (2)
  // and currentInput (4) both give current.
  public BUniversalModeEnum getUniversalMode(){
    switch(getOrdinal()){
      case BOOLEAN_RESISTIVE_INPUT:
      case RESISTIVE_INPUT:
        return BUniversalModeEnum.resistance;
      case BOOLEAN_CURRENT_INPUT:
      case CURRENT_INPUT:
        return BUniversalModeEnum.current;
      case RESISTIVE_PULSE_INPUT:
        return BUniversalModeEnum.contact_pulse;
      // Besides the two voltage inputs, this also answers for booleanOutput, voltageOutput and
      // pressureInput, which all return voltage.
      default:
        return BUniversalModeEnum.voltage;
    }
  }
  
  // Only resistivePulseInput (6) is a pulse; isBooleanInput does not count it, even though its
  // mode is contact_pulse.
  public boolean isPulse(){
    switch(getOrdinal()){
      case RESISTIVE_PULSE_INPUT:
        return true;
      default:
        return false;
    }
  }
  
  // True for ordinals 0 to 2 only; resistiveInput, currentInput and voltageInput read as analog
  // values.
  public boolean isBooleanInput(){
    switch(getOrdinal()){
      case BOOLEAN_RESISTIVE_INPUT:
      case BOOLEAN_VOLTAGE_INPUT:
      case BOOLEAN_CURRENT_INPUT:
        return true;
      default:
        return false;
    }
  }
  
  // getIoType always returns one of the four BIoTypeEnum constants, so the prefix follows from
  // that; for example voltageOutput maps to analogOutput and yields "a0/a.", while every universal
  // input yields "ui/u.".
  public String getPathPart(){
    return getIoType().getPathPart();
  }
}
