// Stand-in for the Niagara framework: a read-only numeric point.
package javax.baja.control;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Property;

public class BNumericPoint
  extends BControlPoint
{
  public static final Property out = newProperty(0, new BStatusNumeric(), null);
}
