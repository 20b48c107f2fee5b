// Stand-in for the Niagara framework (NRIO driver): a thermistor read through a resistance-to-temperature table.
package com.tridium.nrio.conv;

import javax.baja.driver.point.BProxyConversion;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrioTabularThermistorConversion
  extends BProxyConversion
{
  public BNrioTabularThermistorConversion() { this("10000=25"); }

  public BNrioTabularThermistorConversion(String table) { this.table = table; }

  /** The table as "ohms=temperature;ohms=temperature;...". */
  public String encodeToString() { return table; }

  public BObject decodeFromString(String s) { return new BNrioTabularThermistorConversion(s); }

  private final String table;

  public static final Type TYPE = Sys.loadType(BNrioTabularThermistorConversion.class);
}
