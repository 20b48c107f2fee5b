package com.callavo.onyxxDriver.devices.versioning;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Firmware versions for the 534 model: the inherited LED version plus four board versions. There
 * is one version for analog outputs, one for digital outputs, and two for the universal inputs,
 * split into a lower and a higher port group. These getters are declared only in this class, so a
 * caller holding a BBaseFirmwareVersion must cast to this type to read anything but the LED
 * version.
 */
@NiagaraType
@NiagaraProperties({
  // Slot names, including the underscore suffixes, become the getter and setter names as written,
  // e.g. getUniversalInputFirmwareVersion_LowerPorts. All four are READONLY Strings that default
  // to "0.0.0"; users cannot edit them, but the setters can. The generated block below follows
  // these annotations.
  @NiagaraProperty(
    name = "analogOutputFirmwareVersion",
    type = "String",
    defaultValue = "0.0.0",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "digitalOutputFirmwareVersion",
    type = "String",
    defaultValue = "0.0.0",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "universalInputFirmwareVersion_LowerPorts",
    type = "String",
    defaultValue = "0.0.0",
    flags = Flags.READONLY
  ),    
  @NiagaraProperty(
    name = "universalInputFirmwareVersion_HigherPorts",
    type = "String",
    defaultValue = "0.0.0",
    flags = Flags.READONLY
  )
})
public class BOnyxx534FirmwareVersion
  extends BBaseFirmwareVersion
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "analogOutputFirmwareVersion"

  /**
   * Slot for the {@code analogOutputFirmwareVersion} property.
   * @see #getAnalogOutputFirmwareVersion
   * @see #setAnalogOutputFirmwareVersion
   */
  public static final Property analogOutputFirmwareVersion = newProperty(Flags.READONLY, "0.0.0", null);
  
  /**
   * Get the {@code analogOutputFirmwareVersion} property.
   * @see #analogOutputFirmwareVersion
   */
  public String getAnalogOutputFirmwareVersion() { return getString(analogOutputFirmwareVersion); }
  
  /**
   * Set the {@code analogOutputFirmwareVersion} property.
   * @see #analogOutputFirmwareVersion
   */
  public void setAnalogOutputFirmwareVersion(String v) { setString(analogOutputFirmwareVersion, v, null); }

  //endregion Property "analogOutputFirmwareVersion"

  //region Property "digitalOutputFirmwareVersion"

  /**
   * Slot for the {@code digitalOutputFirmwareVersion} property.
   * @see #getDigitalOutputFirmwareVersion
   * @see #setDigitalOutputFirmwareVersion
   */
  public static final Property digitalOutputFirmwareVersion = newProperty(Flags.READONLY, "0.0.0", null);
  
  /**
   * Get the {@code digitalOutputFirmwareVersion} property.
   * @see #digitalOutputFirmwareVersion
   */
  public String getDigitalOutputFirmwareVersion() { return getString(digitalOutputFirmwareVersion); }
  
  /**
   * Set the {@code digitalOutputFirmwareVersion} property.
   * @see #digitalOutputFirmwareVersion
   */
  public void setDigitalOutputFirmwareVersion(String v) { setString(digitalOutputFirmwareVersion, v, null); }

  //endregion Property "digitalOutputFirmwareVersion"

  //region Property "universalInputFirmwareVersion_LowerPorts"

  /**
   * Slot for the {@code universalInputFirmwareVersion_LowerPorts} property.
   * @see #getUniversalInputFirmwareVersion_LowerPorts
   * @see #setUniversalInputFirmwareVersion_LowerPorts
   */
  public static final Property universalInputFirmwareVersion_LowerPorts = newProperty(Flags.READONLY, "0.0.0", null);
  
  /**
   * Get the {@code universalInputFirmwareVersion_LowerPorts} property.
   * @see #universalInputFirmwareVersion_LowerPorts
   */
  public String getUniversalInputFirmwareVersion_LowerPorts() { return getString(universalInputFirmwareVersion_LowerPorts); }
  
  /**
   * Set the {@code universalInputFirmwareVersion_LowerPorts} property.
   * @see #universalInputFirmwareVersion_LowerPorts
   */
  public void setUniversalInputFirmwareVersion_LowerPorts(String v) { setString(universalInputFirmwareVersion_LowerPorts, v, null); }

  //endregion Property "universalInputFirmwareVersion_LowerPorts"

  //region Property "universalInputFirmwareVersion_HigherPorts"

  /**
   * Slot for the {@code universalInputFirmwareVersion_HigherPorts} property.
   * @see #getUniversalInputFirmwareVersion_HigherPorts
   * @see #setUniversalInputFirmwareVersion_HigherPorts
   */
  public static final Property universalInputFirmwareVersion_HigherPorts = newProperty(Flags.READONLY, "0.0.0", null);
  
  /**
   * Get the {@code universalInputFirmwareVersion_HigherPorts} property.
   * @see #universalInputFirmwareVersion_HigherPorts
   */
  public String getUniversalInputFirmwareVersion_HigherPorts() { return getString(universalInputFirmwareVersion_HigherPorts); }
  
  /**
   * Set the {@code universalInputFirmwareVersion_HigherPorts} property.
   * @see #universalInputFirmwareVersion_HigherPorts
   */
  public void setUniversalInputFirmwareVersion_HigherPorts(String v) { setString(universalInputFirmwareVersion_HigherPorts, v, null); }

  //endregion Property "universalInputFirmwareVersion_HigherPorts"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  // TYPE registers the class with the Niagara type system. getType returns it so that instances
  // report the 534 type rather than the base type.
  public static final Type TYPE = Sys.loadType(BOnyxx534FirmwareVersion.class);

  //endregion Type
  
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
