// Stand-in for the Niagara framework: an enum ordinal with a status (the code only tests for this kind).
package javax.baja.status;

import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;

public class BStatusEnum
  extends BStatusValue
{
  public BValue getValueValue() { return BInteger.make(ordinal); }

  public void setValueValue(BValue v) { ordinal = (int)number(v); }

  private int ordinal;
}
