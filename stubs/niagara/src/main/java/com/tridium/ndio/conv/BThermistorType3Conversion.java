// Stand-in for the Niagara framework (NDIO driver): a 10 kOhm Type 3 thermistor.
package com.tridium.ndio.conv;

import javax.baja.driver.point.BProxyConversion;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BThermistorType3Conversion
  extends BProxyConversion
{
  public static final Type TYPE = Sys.loadType(BThermistorType3Conversion.class);
}
