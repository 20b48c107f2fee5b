// Stand-in for the Niagara framework (NRIO driver): a universal input point.
package com.tridium.nrio.points;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUiProxyExt
  extends BNrio16ProxyExt
{
  public static final Type TYPE = Sys.loadType(BUiProxyExt.class);
}
