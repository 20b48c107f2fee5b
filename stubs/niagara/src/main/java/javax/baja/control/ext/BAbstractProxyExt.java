// Stand-in for the Niagara framework: the extension that ties a control point to a driver.
package javax.baja.control.ext;

import javax.baja.control.BPointExtension;
import javax.baja.status.BStatusValue;

public abstract class BAbstractProxyExt
  extends BPointExtension
{
  /** The value a read-only point shows; null when the extension reads nothing. */
  public BStatusValue getProxyValue() { return null; }

  /** Called when the parent point is writable and its value changed. */
  public void writeChanged() {}
}
