// Stand-in for the Niagara framework (NRIO driver): the 34-point IO module.
package com.tridium.nrio;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrio34Module
  extends BNrioDevice
{
  public static final Type TYPE = Sys.loadType(BNrio34Module.class);
}
