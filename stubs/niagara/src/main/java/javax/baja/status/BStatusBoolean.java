// Stand-in for the Niagara framework: a boolean with a status.
package javax.baja.status;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;

public class BStatusBoolean
  extends BStatusValue
{
  public BStatusBoolean() {}

  public BStatusBoolean(boolean value) { this.value = value; }

  public boolean getBoolean() { return value; }

  public void setBoolean(boolean v) { value = v; }

  public BValue getValueValue() { return BBoolean.make(value); }

  public void setValueValue(BValue v) { value = number(v) != 0; }

  private boolean value;
}
