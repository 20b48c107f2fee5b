// Stand-in for the Niagara framework (NRIO driver): the proxy extension of an NRIO module's IO point.
package com.tridium.nrio.points;

import javax.baja.driver.point.BProxyExt;
import javax.baja.sys.Property;

public abstract class BNrio16ProxyExt
  extends BProxyExt
{
  public static final Property instance = newProperty(0, 1, null);

  /** The module's terminal number. */
  public int getInstance() { return getInt(instance); }
}
