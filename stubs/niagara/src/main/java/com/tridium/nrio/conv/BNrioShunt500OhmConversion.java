// Stand-in for the Niagara framework (NRIO driver): a current input read across a 500 ohm shunt.
package com.tridium.nrio.conv;

import javax.baja.driver.point.BDefaultProxyConversion;
import javax.baja.driver.point.BProxyConversion;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrioShunt500OhmConversion
  extends BProxyConversion
{
  public BNrioShunt500OhmConversion() { this(BDefaultProxyConversion.DEFAULT); }

  public BNrioShunt500OhmConversion(BProxyConversion sub) { this.sub = sub; }

  /** The conversion applied to the milliamps. */
  public BProxyConversion getSubConversion() { return sub; }

  private final BProxyConversion sub;

  public static final Type TYPE = Sys.loadType(BNrioShunt500OhmConversion.class);
}
