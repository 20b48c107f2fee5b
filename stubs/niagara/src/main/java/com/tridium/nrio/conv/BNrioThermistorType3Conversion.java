// Stand-in for the Niagara framework (NRIO driver): a 10 kOhm Type 3 thermistor.
package com.tridium.nrio.conv;

import javax.baja.driver.point.BProxyConversion;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrioThermistorType3Conversion
  extends BProxyConversion
{
  public static final Type TYPE = Sys.loadType(BNrioThermistorType3Conversion.class);
}
