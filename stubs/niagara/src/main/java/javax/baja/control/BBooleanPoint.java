// Stand-in for the Niagara framework: a read-only boolean point.
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Property;

public class BBooleanPoint
  extends BControlPoint
{
  public static final Property out = newProperty(0, new BStatusBoolean(), null);
}
