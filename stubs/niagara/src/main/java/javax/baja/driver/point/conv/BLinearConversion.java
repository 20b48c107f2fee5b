// Stand-in for the Niagara framework: point value = device value * scale + offset.
package javax.baja.driver.point.conv;

import java.io.IOException;

import javax.baja.driver.point.BProxyConversion;
import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BDouble;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BLinearConversion
  extends BProxyConversion
{
  public static final BLinearConversion DEFAULT = new BLinearConversion(1, 0);

  public static BLinearConversion make(double scale, double offset) { return new BLinearConversion(scale, offset); }

  private BLinearConversion(double scale, double offset)
  {
    this.scale = scale;
    this.offset = offset;
  }

  public double getScale() { return scale; }

  public double getOffset() { return offset; }

  public void convertDeviceToProxy(BProxyExt ext, BStatusValue device, BStatusValue proxy) throws Exception
  {
    proxy.copyFrom(device);
    if (proxy instanceof BStatusNumeric) ((BStatusNumeric)proxy).setValue(((BStatusNumeric)proxy).getValue() * scale + offset);
  }

  public void convertProxyToDevice(BProxyExt ext, BStatusValue proxy, BStatusValue device) throws Exception
  {
    device.copyFrom(proxy);
    if (device instanceof BStatusNumeric) ((BStatusNumeric)device).setValue((((BStatusNumeric)device).getValue() - offset) / scale);
  }

  /** "scale;offset" */
  public String encodeToString() { return BDouble.encode(scale) + ';' + BDouble.encode(offset); }

  public BObject decodeFromString(String s) throws IOException
  {
    int semi = s.indexOf(';');
    if (semi < 0) throw new IOException("Expected scale;offset, not " + s);
    return make(BDouble.decode(s.substring(0, semi)), BDouble.decode(s.substring(semi + 1)));
  }

  public boolean equals(Object o) { return o instanceof BLinearConversion && ((BLinearConversion)o).scale == scale && ((BLinearConversion)o).offset == offset; }

  public int hashCode() { return Double.hashCode(scale) * 31 + Double.hashCode(offset); }

  public static final Type TYPE = Sys.loadType(BLinearConversion.class);

  private final double scale;
  private final double offset;
}
