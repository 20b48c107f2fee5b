package com.callavo.onyxxDriver.devices.versioning;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Firmware versions for the 414 model: the inherited LED version plus separate outputs and inputs
 * versions. BOnyxx514FirmwareVersion declares the same slots, and keeping two classes gives each
 * model its own Niagara type.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "outputsFirmwareVersion",
    type = "String",
    defaultValue = "0.0.0",
    flags = Flags.READONLY
  ),    
  @NiagaraProperty(
    name = "inputsFirmwareVersion",
    type = "String",
    defaultValue = "0.0.0",
    flags = Flags.READONLY
  )
})
public class BOnyxx414FirmwareVersion
  extends BBaseFirmwareVersion
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "outputsFirmwareVersion"

  /**
   * Slot for the {@code outputsFirmwareVersion} property.
   * @see #getOutputsFirmwareVersion
   * @see #setOutputsFirmwareVersion
   */
  public static final Property outputsFirmwareVersion = newProperty(Flags.READONLY, "0.0.0", null);
  
  /**
   * Get the {@code outputsFirmwareVersion} property.
   * @see #outputsFirmwareVersion
   */
  public String getOutputsFirmwareVersion() { return getString(outputsFirmwareVersion); }
  
  /**
   * Set the {@code outputsFirmwareVersion} property.
   * @see #outputsFirmwareVersion
   */
  public void setOutputsFirmwareVersion(String v) { setString(outputsFirmwareVersion, v, null); }

  //endregion Property "outputsFirmwareVersion"

  //region Property "inputsFirmwareVersion"

  /**
   * Slot for the {@code inputsFirmwareVersion} property.
   * @see #getInputsFirmwareVersion
   * @see #setInputsFirmwareVersion
   */
  public static final Property inputsFirmwareVersion = newProperty(Flags.READONLY, "0.0.0", null);
  
  /**
   * Get the {@code inputsFirmwareVersion} property.
   * @see #inputsFirmwareVersion
   */
  public String getInputsFirmwareVersion() { return getString(inputsFirmwareVersion); }
  
  /**
   * Set the {@code inputsFirmwareVersion} property.
   * @see #inputsFirmwareVersion
   */
  public void setInputsFirmwareVersion(String v) { setString(inputsFirmwareVersion, v, null); }

  //endregion Property "inputsFirmwareVersion"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxx414FirmwareVersion.class);

  //endregion Type
  
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
