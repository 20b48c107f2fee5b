// Stand-in for the Niagara framework (NRIO driver): a voltage input point.
package com.tridium.nrio.points;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrioVoltageInputProxyExt
  extends BUiProxyExt
{
  public static final Type TYPE = Sys.loadType(BNrioVoltageInputProxyExt.class);
}
