package com.callavo.onyxxDriver.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Measurement modes for a universal input; BPointTypeEnum.getUniversalMode picks one for each
 * point kind. Ordinals follow the range order, from current 0 to contact_pulse 3, and DEFAULT is
 * current.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(value = "current"),
    @Range(value = "resistance"),
    @Range(value = "voltage"),
    @Range(value = "contact_pulse")
  }
)
public final class BUniversalModeEnum
  extends BFrozenEnum
{
  //region Range values

  public static final int CURRENT = 0;
  public static final int RESISTANCE = 1;
  public static final int VOLTAGE = 2;
  public static final int CONTACT_PULSE = 3;

  public static final BUniversalModeEnum current = new BUniversalModeEnum(CURRENT);
  public static final BUniversalModeEnum resistance = new BUniversalModeEnum(RESISTANCE);
  public static final BUniversalModeEnum voltage = new BUniversalModeEnum(VOLTAGE);
  public static final BUniversalModeEnum contact_pulse = new BUniversalModeEnum(CONTACT_PULSE);

  /**
   * Get the dynamic range instance for this enum.
   */
  public static BUniversalModeEnum make(int ordinal)
  {
    // The ordinal and tag forms look up the same shared range, so make(2) and make("voltage")
    // return the same constant.
    return (BUniversalModeEnum)current.getRange().get(ordinal, false);
  }

  /**
   * Get the dynamic range instance for this enum.
   */
  public static BUniversalModeEnum make(String tag)
  {
    return (BUniversalModeEnum)current.getRange().get(tag);
  }

  /**
   * Private constructor - don't call this!
   */
  private BUniversalModeEnum(int ordinal)
  {
    super(ordinal);
  }

  //endregion Range values

  //region Fields

  public static final BUniversalModeEnum DEFAULT = current;

  //endregion Fields

  //region Type

  @Override
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BUniversalModeEnum.class);

  //endregion Type
}
