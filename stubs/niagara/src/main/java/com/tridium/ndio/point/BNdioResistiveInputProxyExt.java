// Stand-in for the Niagara framework (NDIO driver): a resistive input point.
package com.tridium.ndio.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNdioResistiveInputProxyExt
  extends BNdioProxyExt
{
  public static final Type TYPE = Sys.loadType(BNdioResistiveInputProxyExt.class);
}
