/*
 * Abstract Niagara device type under BOnyxxMonnitDevice that adds nothing beyond its own type
 * registration and a shared static log.
 */
package com.callavo.onyxxMonnitDriver;

import javax.baja.log.Log;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public abstract class BOnyxxMonnitIntervalDevice
    extends BOnyxxMonnitDevice
{
  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BOnyxxMonnitIntervalDevice.class);
  /**
   * The log is named after the module holding BOnyxxMonnitNetwork, not after this class.
   */
  public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());
}
