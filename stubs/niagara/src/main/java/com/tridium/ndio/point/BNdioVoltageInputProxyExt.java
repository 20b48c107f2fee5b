// Stand-in for the Niagara framework (NDIO driver): a voltage input point.
package com.tridium.ndio.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNdioVoltageInputProxyExt
  extends BNdioProxyExt
{
  public static final Type TYPE = Sys.loadType(BNdioVoltageInputProxyExt.class);
}
