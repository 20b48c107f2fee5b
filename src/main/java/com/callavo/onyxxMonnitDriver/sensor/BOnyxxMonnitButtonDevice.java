package com.callavo.onyxxMonnitDriver.sensor;

import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitTriggerDevice;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitSensorTypeEnum;

import javax.baja.log.Log;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Trigger device whose only addition is to set the expected sensor type to button each time it
 * starts.
 */
@NiagaraType
/*
 This is a Niagara Type for the button sensor for Monnit.
 */
public class BOnyxxMonnitButtonDevice
  extends BOnyxxMonnitTriggerDevice
{
  /*-
  class BOnyxxMonnitButtonDevice
  {
  }
  -*/

////////////////////////////////////////////////////////////////
  //region Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxMonnitButtonDevice.class);

  //endregion Type

////////////////////////////////////////////////////////////////
  //region Driver Lifecycle
////////////////////////////////////////////////////////////////

  /**
   * Whenever the device is started, set the expected sensor type to button.
   */
  @Override
  public void started() throws Exception
  {
    // The base start runs first, and the expected type is set afterwards. This means every start
    // leaves the value set to button, whatever was saved before.
    super.started();
    setExpectedSensorType(BOnyxxMonnitSensorTypeEnum.button);
  }

  //endregion Driver Lifecycle

////////////////////////////////////////////////////////////////
  //region Local Members
////////////////////////////////////////////////////////////////

  public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());

  //endregion Local Members
}
