// Stand-in for the Niagara framework: a folder of devices in a network.
package com.tridium.ndriver;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BComponent;
import javax.baja.util.BFolder;

public class BNDeviceFolder
  extends BFolder
{
  public BDeviceNetwork getNetwork()
  {
    for (BComponent c = getParent(); c != null; c = c.getParent())
      if (c instanceof BDeviceNetwork) return (BDeviceNetwork)c;
    return null;
  }
}
