package com.callavo.onyxxMonnitDriver.point;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Monnit proxy extension for points for the NumericInput point.
 */
@NiagaraType
@NiagaraProperty(
        name = "displayOffset",
        type = "double",
        defaultValue = "0"
)
/*
 This is a Niagara Type for the numericInput proxy point extension of a Monnit Points Device Extension. This point
 serves to poll the relevant files on the associated device for a certain time series of values and set the associated
 Niagara Point with this value, to be used on the station.
 */
public class BOnyxxMonnitNumericInputProxyExt
  extends BOnyxxMonnitProxyExt
{
  /*-
  class BOnyxxMonnitNumericInputProxyExt
  {
  }
  -*/

  /**
   * The numericInput offset. This value is added to the original polled value when it is passed to the
   * niagara points via the read() function.
   */
  public static final Property displayOffset = newProperty(0, 0.0, null);

  /**
   * Get the displayOffset property.
   */
  public double getDisplayOffset() { return getDouble(displayOffset); }

  /**
   * Set the displayOffset property.
   */
  public void setDisplayOffset(double v) { setDouble(displayOffset, v, null); }

////////////////////////////////////////////////////////////////
  //region Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxMonnitNumericInputProxyExt.class);

  //endregion Type

////////////////////////////////////////////////////////////////
  //region Read
////////////////////////////////////////////////////////////////

  protected void read(Context cx)
    throws Exception
  {
    // super.read runs first so that raw holds this poll's file content before it is parsed.
    super.read(cx);
    // The offset is added after parsing, so a raw "21.5" with displayOffset -1.5 gives 20.0. An
    // empty or non-numeric raw throws NumberFormatException before the offset is applied, and
    // doPoll reports it through readFail.
    readOk(new BStatusNumeric(new Double(getRaw()).doubleValue() + getDisplayOffset()));
  }

  //endregion Read

}
