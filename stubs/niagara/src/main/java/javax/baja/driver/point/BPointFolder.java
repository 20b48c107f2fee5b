// Stand-in for the Niagara framework: a folder of proxy points under a device's points.
package javax.baja.driver.point;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BComponent;
import javax.baja.util.BFolder;

public class BPointFolder
  extends BFolder
{
  public BDevice getDevice()
  {
    for (BComponent c = getParent(); c != null; c = c.getParent())
      if (c instanceof BDevice) return (BDevice)c;
    return null;
  }

  public BDeviceNetwork getNetwork()
  {
    BDevice d = getDevice();
    return d == null ? null : d.getNetwork();
  }
}
