// Stand-in for the Niagara framework: inverts a boolean between the device and the point.
package javax.baja.driver.point.conv;

import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BReversePolarityConversion
  extends BProxyConversion
{
  public static final BReversePolarityConversion DEFAULT = new BReversePolarityConversion();

  public void convertDeviceToProxy(BProxyExt ext, BStatusValue device, BStatusValue proxy) throws Exception
  {
    invert(device, proxy);
  }

  public void convertProxyToDevice(BProxyExt ext, BStatusValue proxy, BStatusValue device) throws Exception
  {
    invert(proxy, device);
  }

  private static void invert(BStatusValue from, BStatusValue to)
  {
    to.copyFrom(from);
    if (to instanceof BStatusBoolean) ((BStatusBoolean)to).setBoolean(!((BStatusBoolean)to).getBoolean());
  }

  public static final Type TYPE = Sys.loadType(BReversePolarityConversion.class);
}
