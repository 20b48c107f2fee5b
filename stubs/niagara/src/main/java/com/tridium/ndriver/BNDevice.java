// Stand-in for the Niagara framework: the base device of the ndriver toolkit.
package com.tridium.ndriver;

import javax.baja.driver.BDevice;
import javax.baja.log.Log;

public abstract class BNDevice
  extends BDevice
{
  public Log getLog() { return Log.getLog(getType().getModuleName()); }
}
