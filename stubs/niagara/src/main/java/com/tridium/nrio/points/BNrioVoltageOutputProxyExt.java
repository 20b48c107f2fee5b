// Stand-in for the Niagara framework (NRIO driver): a voltage output point.
package com.tridium.nrio.points;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrioVoltageOutputProxyExt
  extends BNrio16WriteProxyExt
{
  public static final Type TYPE = Sys.loadType(BNrioVoltageOutputProxyExt.class);
}
