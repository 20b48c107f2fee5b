// Stand-in for the Niagara framework: a device's container of proxy points.
package javax.baja.driver.point;

import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BControlPoint;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public class BPointDeviceExt
  extends BComponent
{
  public BDevice getDevice()
  {
    BComponent p = getParent();
    return p instanceof BDevice ? (BDevice)p : null;
  }

  public BDeviceNetwork getNetwork()
  {
    BDevice d = getDevice();
    return d == null ? null : d.getNetwork();
  }

  public BPointDeviceExt getDeviceExt() { return this; }

  /**
   * These three type getters return null in this stub, whereas Niagara's device extension declares
   * them abstract so that each driver names its own types.
   */
  public Type getDeviceType() { return null; }

  public Type getPointFolderType() { return null; }

  public Type getProxyExtType() { return null; }

  /** The proxy points below, in point folders too. */
  public BControlPoint[] getPoints()
  {
    List<BControlPoint> list = new ArrayList<>();
    collect(this, list);
    return list.toArray(new BControlPoint[0]);
  }

  private static void collect(BComponent c, List<BControlPoint> list)
  {
    for (BComponent kid : c.getChildComponents())
    {
      if (kid instanceof BControlPoint)
      {
        if (((BControlPoint)kid).getProxyExt() instanceof BProxyExt) list.add((BControlPoint)kid);
      }
      else if (kid instanceof BPointFolder) collect(kid, list);
    }
  }
}
