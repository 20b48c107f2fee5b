/*
 * Links the driver's point extension into the component tree by naming the device, folder and
 * proxy extension types it works with, and by narrowing the framework's network and device lookups
 * to this driver's own classes.
 */
package com.callavo.onyxxMonnitDriver.point;

import com.callavo.onyxxMonnitDriver.BOnyxxMonnitDevice;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;

import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.log.Log;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BOnyxxMonnitPointDeviceExt
  extends BPointDeviceExt
{
  /*-
  class BOnyxxMonnitPointDeviceExt
  {
  }
  -*/

////////////////////////////////////////////////////////////////
  //region Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxMonnitPointDeviceExt.class);

  //endregion Type

////////////////////////////////////////////////////////////////
  //region Relationships
////////////////////////////////////////////////////////////////

  /**
   * Get the network
   */
  public final BOnyxxMonnitNetwork getOnyxxMonnitNetwork()
  {
    // The cast fails with a ClassCastException if this extension sits under a network of another
    // type.
    return (BOnyxxMonnitNetwork)getNetwork();
  }

  /**
   * Get the device this point can be parented under.
   */
  public final BOnyxxMonnitDevice getOnyxxMonnitDevice()
  {
    // Same as above: a parent device of another type makes this cast throw.
    return (BOnyxxMonnitDevice)getDevice();
  }

  public Type getDeviceType()
  {
    return BOnyxxMonnitDevice.TYPE;
  }

  public Type getPointFolderType()
  {
    return BOnyxxMonnitPointFolder.TYPE;
  }

  public Type getProxyExtType()
  {
    // Returns the abstract base type, which both the boolean and numeric input proxy extensions
    // extend.
    return BOnyxxMonnitProxyExt.TYPE;
  }

  //endregion Relationships

////////////////////////////////////////////////////////////////
  //region Local Members
////////////////////////////////////////////////////////////////

  public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());

  //endregion Local Members
}
