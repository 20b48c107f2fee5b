// Stand-in for the Niagara framework: a commanded numeric point; out follows its fallback, set by the set action.
package javax.baja.control;

import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.Property;

public class BNumericWritable
  extends BNumericPoint
  implements BIWritablePoint
{
  public static final Property fallback = newProperty(0, new BStatusNumeric(), null);
  public static final Action set = newAction(0, BDouble.make(0), null);

  public void doSet(BDouble v) { set(fallback, new BStatusNumeric(v.getDouble()), null); }

  /**
   * Niagara ranks inputs in1 to in16 above fallback; this stub reads fallback only.
   */
  protected BStatusValue getInput() { return (BStatusValue)get(fallback); }
}
