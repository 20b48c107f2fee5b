// Stand-in for the Niagara framework (NRIO driver): an NRIO IO module; its points hold the proxy points.
package com.tridium.nrio;

import javax.baja.driver.BDevice;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

public abstract class BNrioDevice
  extends BDevice
{
  public static final Property points = newProperty(0, new BPointDeviceExt(), null);

  /**
   * Null in this stub; Niagara's names the network type.
   */
  public Type getNetworkType() { return null; }
}
