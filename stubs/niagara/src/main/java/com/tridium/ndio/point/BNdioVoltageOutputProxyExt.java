// Stand-in for the Niagara framework (NDIO driver): a voltage output point.
package com.tridium.ndio.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNdioVoltageOutputProxyExt
  extends BNdioProxyExt
{
  public static final Type TYPE = Sys.loadType(BNdioVoltageOutputProxyExt.class);
}
