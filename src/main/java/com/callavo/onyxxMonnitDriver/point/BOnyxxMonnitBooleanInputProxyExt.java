package com.callavo.onyxxMonnitDriver.point;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Monnit proxy extension for points for the BooleanInput point.
 */
@NiagaraType
/*
 This is a Niagara Type for the booleanInput proxy point extension of a Monnit Points Device Extension. This point
 serves to poll the relevant files on the associated device for a certain time series of values and set the associated
 Niagara Point with this value, to be used on the station.
 */
public class BOnyxxMonnitBooleanInputProxyExt
  extends BOnyxxMonnitProxyExt
{
  /*-
  class BOnyxxMonnitBooleanInputProxyExt
  {
  }
  -*/
////////////////////////////////////////////////////////////////
  //region Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxMonnitBooleanInputProxyExt.class);

  //endregion Type

////////////////////////////////////////////////////////////////
  //region Read
////////////////////////////////////////////////////////////////

  protected void read(Context cx)
    throws Exception
  {
    // super.read must run first because it refreshes raw from the value file. Reading getRaw
    // before it would test the previous poll's string.
    super.read(cx);
    // Only an exact numeric 1 gives true, so "1" and "1.0" are true while "0", "2" and "0.5" are
    // false. An empty or non-numeric raw throws NumberFormatException, which doPoll turns into
    // readFail.
    readOk(new BStatusBoolean(new Float(getRaw()).floatValue() == 1));
  }

  //endregion Read

}
