package com.callavo.onyxxMonnitDriver.point;

import com.callavo.onyxxMonnitDriver.BOnyxxMonnitDevice;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;

import javax.baja.driver.point.BPointFolder;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This is the Niagara Type for the points folder on the Monnit Device. This folder contains the various points
 * used on the station.
 */
@NiagaraType
/*
This folder contains the points that are present on the station for this device.
 */
public class BOnyxxMonnitPointFolder
  extends BPointFolder
{
  /*-
  class BOnyxxMonnitPointFolder
  {
  }
  -*/

////////////////////////////////////////////////////////////////
  //region Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxMonnitPointFolder.class);

  //endregion Type

////////////////////////////////////////////////////////////////
  //region Relationships
////////////////////////////////////////////////////////////////

  /**
   * Get the network
   */
  public final BOnyxxMonnitNetwork getOnyxxMonnitNetwork()
  {
    // The cast throws ClassCastException if this folder is placed under a network of another type.
    return (BOnyxxMonnitNetwork)getNetwork();
  }

  /**
   * Get the device this folder is parented under.
   */
  public final BOnyxxMonnitDevice getOnyxxMonnitDevice()
  {
    // The cast throws ClassCastException if this folder is placed under a device of another type.
    return (BOnyxxMonnitDevice)getDevice();
  }

  //endregion Relationships
}
