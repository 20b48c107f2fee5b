// Stand-in for the Niagara framework (NRIO driver): a relay output point.
package com.tridium.nrio.points;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrioRelayOutputProxyExt
  extends BNrio16WriteProxyExt
{
  public static final Type TYPE = Sys.loadType(BNrioRelayOutputProxyExt.class);
}
