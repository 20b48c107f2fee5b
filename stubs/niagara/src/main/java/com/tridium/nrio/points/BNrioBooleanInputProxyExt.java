// Stand-in for the Niagara framework (NRIO driver): a boolean input point.
package com.tridium.nrio.points;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrioBooleanInputProxyExt
  extends BUiProxyExt
{
  public static final Type TYPE = Sys.loadType(BNrioBooleanInputProxyExt.class);
}
