package com.callavo.onyxxDriver.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Hardware channel families. The generated ordinals follow the order of the ranges below, from
 * universalInput 0 to pressureInput 3. The switches here and in BPointTypeEnum test those
 * ordinals, so reordering the ranges changes which branch each value takes.
 */
@NiagaraType
@NiagaraEnum(range = {
  @Range("universalInput"),
  @Range("booleanOutput"),
  @Range("analogOutput"),
  @Range("pressureInput"),
})
public final class BIoTypeEnum
  extends BFrozenEnum
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Range values

  public static final int UNIVERSAL_INPUT = 0;
  public static final int BOOLEAN_OUTPUT = 1;
  public static final int ANALOG_OUTPUT = 2;
  public static final int PRESSURE_INPUT = 3;

  public static final BIoTypeEnum universalInput = new BIoTypeEnum(UNIVERSAL_INPUT);
  public static final BIoTypeEnum booleanOutput = new BIoTypeEnum(BOOLEAN_OUTPUT);
  public static final BIoTypeEnum analogOutput = new BIoTypeEnum(ANALOG_OUTPUT);
  public static final BIoTypeEnum pressureInput = new BIoTypeEnum(PRESSURE_INPUT);

  /**
   * Get the dynamic range instance for this enum.
   */
  public static BIoTypeEnum make(int ordinal)
  {
    return (BIoTypeEnum)universalInput.getRange().get(ordinal, false);
  }

  /**
   * Get the dynamic range instance for this enum.
   */
  public static BIoTypeEnum make(String tag)
  {
    return (BIoTypeEnum)universalInput.getRange().get(tag);
  }

  /**
   * Private constructor - don't call this!
   */
  private BIoTypeEnum(int ordinal)
  {
    super(ordinal);
  }

  //endregion Range values

  //region Fields

  public static final BIoTypeEnum DEFAULT = universalInput;
  
  //endregion Fields

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIoTypeEnum.class);

  //endregion Type
  
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    
  public String getPathPart(){
    // Each branch returns a folder and a prefix ending in a dot, e.g. pressureInput gives
    // "vav/p.".
    switch(getOrdinal()){
      case UNIVERSAL_INPUT:
        return "ui/u.";
      case BOOLEAN_OUTPUT:
        return "d0/d.";
      case ANALOG_OUTPUT:
        return "a0/a.";
      case PRESSURE_INPUT:
        return "vav/p.";
    }
    // This line is reached only for an ordinal outside 0 to 3, which none of the four constants
    // has. It also ends the method after a switch that has no default.
    throw new BajaRuntimeException("Invalid Point Type Ordinal discovered : " + getOrdinal());
  }
}
