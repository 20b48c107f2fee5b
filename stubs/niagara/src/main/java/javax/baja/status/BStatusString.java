// Stand-in for the Niagara framework: a string with a status (the code only tests for this kind).
package javax.baja.status;

import javax.baja.sys.BString;
import javax.baja.sys.BValue;

public class BStatusString
  extends BStatusValue
{
  public BValue getValueValue() { return BString.make(value); }

  public void setValueValue(BValue v) { value = String.valueOf(v); }

  private String value = "";
}
