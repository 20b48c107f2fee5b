// Stand-in for the Niagara framework: converts between a proxy's device value and its point value.
package javax.baja.driver.point;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public abstract class BProxyConversion
  extends BValue
{
  /** By default the value passes unchanged (converted between number and boolean). */
  public void convertDeviceToProxy(BProxyExt ext, BStatusValue device, BStatusValue proxy) throws Exception
  {
    proxy.copyFrom(device);
  }

  public void convertProxyToDevice(BProxyExt ext, BStatusValue proxy, BStatusValue device) throws Exception
  {
    device.copyFrom(proxy);
  }

  public BProxyConversion intern() { return this; }

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }

  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  public String encodeToString() { return ""; }

  public BObject decodeFromString(String s) throws IOException { return this; }

  public String toString(Context cx)
  {
    String e = encodeToString();
    return getType().getDisplayName(cx) + (e.isEmpty() ? "" : " " + e);
  }

  public String toString() { return toString(null); }
}
