// Stand-in for the Niagara framework (NRIO driver): an output point.
package com.tridium.nrio.points;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrio16WriteProxyExt
  extends BNrio16ProxyExt
{
  public static final Type TYPE = Sys.loadType(BNrio16WriteProxyExt.class);
}
