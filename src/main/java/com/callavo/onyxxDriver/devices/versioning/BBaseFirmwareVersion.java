package com.callavo.onyxxDriver.devices.versioning;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Abstract parent of the per-model firmware holders. Every subclass inherits ledFirmwareVersion,
 * so a version that all models share belongs here rather than in a subclass. Each slot reads
 * "0.0.0" until a setter writes a reported value.
 */
@NiagaraType
@NiagaraProperty(
  name = "ledFirmwareVersion",
  type = "String",
  defaultValue = "0.0.0",
  flags = Flags.READONLY
)
public abstract class BBaseFirmwareVersion extends BComponent {
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "ledFirmwareVersion"

  /**
   * Slot for the {@code ledFirmwareVersion} property.
   * @see #getLedFirmwareVersion
   * @see #setLedFirmwareVersion
   */
  public static final Property ledFirmwareVersion = newProperty(Flags.READONLY, "0.0.0", null);
  
  /**
   * Get the {@code ledFirmwareVersion} property.
   * @see #ledFirmwareVersion
   */
  public String getLedFirmwareVersion() { return getString(ledFirmwareVersion); }
  
  /**
   * Set the {@code ledFirmwareVersion} property.
   * @see #ledFirmwareVersion
   */
  public void setLedFirmwareVersion(String v) { setString(ledFirmwareVersion, v, null); }

  //endregion Property "ledFirmwareVersion"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBaseFirmwareVersion.class);

  //endregion Type
  
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
