// Stand-in for the Niagara framework: a number with a status.
package javax.baja.status;

import javax.baja.sys.BDouble;
import javax.baja.sys.BValue;

public class BStatusNumeric
  extends BStatusValue
{
  public BStatusNumeric() {}

  public BStatusNumeric(double value) { this.value = value; }

  public double getValue() { return value; }

  public double getNumeric() { return value; }

  public void setValue(double v) { value = v; }

  public BValue getValueValue() { return BDouble.make(value); }

  public void setValueValue(BValue v) { value = number(v); }

  private double value;
}
