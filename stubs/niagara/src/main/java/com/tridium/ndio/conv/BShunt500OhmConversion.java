// Stand-in for the Niagara framework (NDIO driver): a current input read across a 500 ohm shunt.
package com.tridium.ndio.conv;

import javax.baja.driver.point.BDefaultProxyConversion;
import javax.baja.driver.point.BProxyConversion;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BShunt500OhmConversion
  extends BProxyConversion
{
  public BShunt500OhmConversion() { this(BDefaultProxyConversion.DEFAULT); }

  public BShunt500OhmConversion(BProxyConversion sub) { this.sub = sub; }

  /** The conversion applied to the milliamps. */
  public BProxyConversion getSubConversion() { return sub; }

  private final BProxyConversion sub;

  public static final Type TYPE = Sys.loadType(BShunt500OhmConversion.class);
}
