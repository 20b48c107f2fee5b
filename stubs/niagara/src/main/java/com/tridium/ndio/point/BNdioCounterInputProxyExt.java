// Stand-in for the Niagara framework (NDIO driver): a counter input point.
package com.tridium.ndio.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNdioCounterInputProxyExt
  extends BNdioProxyExt
{
  public static final Type TYPE = Sys.loadType(BNdioCounterInputProxyExt.class);
}
