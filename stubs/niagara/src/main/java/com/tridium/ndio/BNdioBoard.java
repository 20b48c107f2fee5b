// Stand-in for the Niagara framework (NDIO driver): an NDIO IO board; its points hold the proxy points.
package com.tridium.ndio;

import javax.baja.driver.BDevice;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

public class BNdioBoard
  extends BDevice
{
  public static final Property points = newProperty(0, new BPointDeviceExt(), null);

  /**
   * Null in this stub; Niagara's names the network type.
   */
  public Type getNetworkType() { return null; }
}
