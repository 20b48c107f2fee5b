// Stand-in for the Niagara framework (NDIO driver): a boolean output point.
package com.tridium.ndio.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNdioBooleanOutputProxyExt
  extends BNdioProxyExt
{
  public static final Type TYPE = Sys.loadType(BNdioBooleanOutputProxyExt.class);
}
