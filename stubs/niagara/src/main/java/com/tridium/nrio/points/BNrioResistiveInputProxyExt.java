// Stand-in for the Niagara framework (NRIO driver): a resistive input point.
package com.tridium.nrio.points;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrioResistiveInputProxyExt
  extends BUiProxyExt
{
  public static final Type TYPE = Sys.loadType(BNrioResistiveInputProxyExt.class);
}
