// Stand-in for the Niagara framework: a driver network, itself a device, holding devices and device folders.
package javax.baja.driver;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public abstract class BDeviceNetwork
  extends BDevice
{
  public BDeviceNetwork getNetwork() { return this; }

  public Type getNetworkType() { return getType(); }

  /**
   * Niagara declares this and getDeviceFolderType abstract; this stub returns null.
   */
  public Type getDeviceType() { return null; }

  public Type getDeviceFolderType() { return null; }

  /** The devices of this network, in folders too. */
  public BDevice[] getDevices()
  {
    List<BDevice> list = new ArrayList<>();
    collect(this, list);
    return list.toArray(new BDevice[0]);
  }

  public BDevice[] getBDeviceList() { return getDevices(); }

  private static void collect(BComponent c, List<BDevice> list)
  {
    for (BComponent kid : c.getChildComponents())
    {
      if (kid instanceof BDeviceNetwork) continue;
      if (kid instanceof BDevice) list.add((BDevice)kid);
      else collect(kid, list);
    }
  }
}
