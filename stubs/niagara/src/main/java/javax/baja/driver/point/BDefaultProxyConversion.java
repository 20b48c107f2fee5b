// Stand-in for the Niagara framework: the conversion that passes values unchanged.
package javax.baja.driver.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDefaultProxyConversion
  extends BProxyConversion
{
  public static final BDefaultProxyConversion DEFAULT = new BDefaultProxyConversion();

  private BDefaultProxyConversion() {}

  public static final Type TYPE = Sys.loadType(BDefaultProxyConversion.class);
}
