package com.callavo.onyxxMonnitDriver.sensor;

import com.callavo.onyxxDriver.fileIO.OnyxxFileAccess;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitTriggerDevice;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitDryContactStateEnum;
import com.callavo.onyxxMonnitDriver.enums.BOnyxxMonnitSensorTypeEnum;

import java.io.IOException;

import javax.baja.log.Log;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Dry contact trigger device that mirrors two aware-state files kept in the "config/" folder under
 * the device path.
 */
@NiagaraType
@NiagaraProperties({
  // awareStateWhenStateReported is only refreshed from its file by pingUniqueProperties and is
  // never written back. awareStateWhenStateSet is editable, and changed() pushes it to its file.
  @NiagaraProperty(
    name = "awareStateWhenStateReported",
    type = "BOnyxxMonnitDryContactStateEnum",
    defaultValue = "BOnyxxMonnitDryContactStateEnum.closed",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "awareStateWhenStateSet",
    type = "BOnyxxMonnitDryContactStateEnum",
    defaultValue = "BOnyxxMonnitDryContactStateEnum.closed"
  )
})
/*
 This is a Niagara Type for the dry contact sensor for Monnit.
 */
public class BOnyxxMonnitDryContactDevice
  extends BOnyxxMonnitTriggerDevice
{
  /*-
  class BOnyxxMonnitDryContactDevice
  {
  }
  -*/

  /**
   * Get the awareStateWhenStateReported property.
   */
  public BOnyxxMonnitDryContactStateEnum getAwareStateWhenStateReported() { return (BOnyxxMonnitDryContactStateEnum)get(awareStateWhenStateReported); }

  /**
   * Set the awareStateWhenStateReported property.
   */
  public void setAwareStateWhenStateReported(BOnyxxMonnitDryContactStateEnum v) { set(awareStateWhenStateReported, v, null); }

  /**
   * This is the property that holds the aware state as reported by the device's config file.
   */
  public static final Property awareStateWhenStateReported = newProperty(Flags.READONLY, BOnyxxMonnitDryContactStateEnum.closed, null);

  /**
   * Get the awareStateWhenStateSet property.
   */
  public BOnyxxMonnitDryContactStateEnum getAwareStateWhenStateSet() { return (BOnyxxMonnitDryContactStateEnum)get(awareStateWhenStateSet); }

  /**
   * Set the awareStateWhenStateSet property.
   */
  public void setAwareStateWhenStateSet(BOnyxxMonnitDryContactStateEnum v) { set(awareStateWhenStateSet, v, null); }

  /**
   * This is the property that controls the state that the dry contact is aware of when the sensor reports that state to the station.
   */
  public static final Property awareStateWhenStateSet = newProperty(0, BOnyxxMonnitDryContactStateEnum.closed, null);



////////////////////////////////////////////////////////////////
  //region Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxMonnitDryContactDevice.class);

  //endregion Type

////////////////////////////////////////////////////////////////
  //region Driver Lifecycle
////////////////////////////////////////////////////////////////

  /**
   * Whenever the device is started, set the expected sensor type to dry contact.
   */
  @Override
  public void started() throws Exception
  {
    super.started();
    // The base start runs first, so every start leaves the expected type set to dryContact.
    setExpectedSensorType(BOnyxxMonnitSensorTypeEnum.dryContact);
  }

  /**
   * Any time that the following parameters are changed, update the associated parameter file as well as this value
   * needs to be passed along to the sensor in order to function properly:
   * - awareStateWhenStateSet
   */
  @Override
  public void changed(Property prop, Context cx)
  {
    super.changed(prop, cx);
    // Edits made while the device is not running are not written to the file. The next ping then
    // overwrites the property with the file's value.
    if(isRunning())
    {
      // When pingUniqueProperties copies the file value into this property, this branch runs
      // again. The values then compare equal, so the file is not rewritten.
      if (prop == awareStateWhenStateSet)
      {
        // Read the existing file, read the property, and if they are different, then write the property (overwriting the file) to the file if that fails then configFail.
        try {
          // Reading config file for value written to device.
          String value = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_WHEN_SET_FILE, "", false);

          // If it does not match the Niagara value.
          if (getAwareStateWhenStateSet().getOrdinal() != Integer.valueOf(value).intValue())
          {
            // Update the file with correct value.
            OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_WHEN_SET_FILE, Integer.toString(getAwareStateWhenStateSet().getOrdinal()), true);
          }
        }
        // If this fails to work as intended, then log the message and configFail.
        catch(Exception e) {
          BOnyxxMonnitNetwork.COMM_LOG.trace("Error when accessing set aware state when file: ", e);
          // Any failure, including file content that is not an integer, ends in configFail. The
          // property keeps the new value even though the file may not have been updated.
          configFail("Error when accessing set aware state when file: " + e);
          return;
        }
      }
    }
  }

  //endregion Driver Lifecycle

////////////////////////////////////////////////////////////////
  //region Edit Calibration
////////////////////////////////////////////////////////////////


  /**
   * After the base properties are updated successfully, this reads the aware state config files of the device
   * and sets their corresponding properties.
   */
  @Override
  protected boolean pingUniqueProperties()
  {
    // If this returns unsuccessful, then give up
    if(!super.pingUniqueProperties())
    {
      // Returns false without calling configFail, so the base class decides how that failure is
      // reported.
      return false;
    }

    // Initialize value to hold data from file
    String value = null;

    // Get and set the current state when the value of the device is reported to what is on the device.
    try
    {
      // Reading config file for value on device.
      value = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_WHEN_REPORTED_FILE, "", false);

      // Set value on station
      setAwareStateWhenStateReported(BOnyxxMonnitDryContactStateEnum.make(Integer.valueOf(value)));
    }
    // If this fails to work as intended, then log the message and configFail on file access errors.
    catch (Exception e) {
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading reported aware state when file: ", e);
      // A read failure returns false and skips the second file. Only an IOException calls
      // configFail, so content that is not an integer just fails the ping.
      if(e instanceof IOException) { configFail("Error when reading reported aware state when file: " + e); }
      return false;
    }

    // Get and set the current state at which the dry contact is aware of when the sensor reports it.
    try
    {
      // Reading config file for value on device.
      value = OnyxxFileAccess.FileIO(getFullDevicePath() + "config/", AWARE_STATE_WHEN_SET_FILE, "", false);

      // Set value on station
      setAwareStateWhenStateSet(BOnyxxMonnitDryContactStateEnum.make(Integer.valueOf(value)));
    }
    // If this fails to work as intended, then log the message and configFail on file access errors.
    catch (Exception e) {
      // Reached only if the first file was read and parsed. The same rule applies: only an
      // IOException calls configFail.
      BOnyxxMonnitNetwork.COMM_LOG.trace("Error when reading set aware state when file: ", e);
      if(e instanceof IOException) { configFail("Error when reading set recovery limit file: " + e); }
      return false;
    }

    // Return true when this has all been successful.
    return true;
  }

  //endregion Edit Calibration

////////////////////////////////////////////////////////////////
  //region Local Members
////////////////////////////////////////////////////////////////

  public static Log LOG = Log.getLog(Sys.getModuleForClass(BOnyxxMonnitNetwork.class).getModuleName());
  // Both files live in the device's "config/" folder. Each holds the enum ordinal as decimal text,
  // which changed() writes with Integer.toString.
  private static String AWARE_STATE_WHEN_REPORTED_FILE = "event_detection_reported";
  private static String AWARE_STATE_WHEN_SET_FILE = "event_detection_set";

  //endregion Local Members
}
