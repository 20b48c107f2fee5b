// Stand-in for the Niagara framework: a commanded boolean point; out follows its fallback, set by the set action.
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.Property;

public class BBooleanWritable
  extends BBooleanPoint
  implements BIWritablePoint
{
  public static final Property fallback = newProperty(0, new BStatusBoolean(), null);
  public static final Action set = newAction(0, BBoolean.FALSE, null);

  public void doSet(BBoolean v) { set(fallback, new BStatusBoolean(v.getBoolean()), null); }

  /**
   * Niagara ranks inputs in1 to in16 above fallback; this stub reads fallback only.
   */
  protected BStatusValue getInput() { return (BStatusValue)get(fallback); }
}
