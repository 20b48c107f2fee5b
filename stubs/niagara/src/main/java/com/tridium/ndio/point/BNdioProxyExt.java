// Stand-in for the Niagara framework (NDIO driver): the proxy extension of an NDIO board's IO point.
package com.tridium.ndio.point;

import javax.baja.driver.point.BProxyExt;
import javax.baja.sys.Property;

public abstract class BNdioProxyExt
  extends BProxyExt
{
  public static final Property address = newProperty(0, 1, null);

  /** The board's terminal number. */
  public int getAddress() { return getInt(address); }
}
