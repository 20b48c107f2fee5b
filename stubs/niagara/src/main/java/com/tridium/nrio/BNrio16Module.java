// Stand-in for the Niagara framework (NRIO driver): the 16-point IO module.
package com.tridium.nrio;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNrio16Module
  extends BNrioDevice
{
  public static final Type TYPE = Sys.loadType(BNrio16Module.class);
}
