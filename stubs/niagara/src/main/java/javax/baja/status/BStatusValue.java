// Stand-in for the Niagara framework: a value with a status, the out of a control point.
package javax.baja.status;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;

public abstract class BStatusValue
  extends BValue
{
  public BStatus getStatus() { return status; }

  public void setStatus(BStatus s) { status = s; }

  public void setStatusFault(boolean on) { status = BStatus.makeFault(status, on); }

  /** The value alone, as a simple. */
  public abstract BValue getValueValue();

  /** Set the value from a simple, converting between number and boolean. */
  public abstract void setValueValue(BValue v);

  /** Take the other's value (converted to this kind) and status. */
  public void copyFrom(BStatusValue other)
  {
    setValueValue(other.getValueValue());
    status = other.status;
  }

  public BValue newCopy()
  {
    try
    {
      BStatusValue copy = getClass().getDeclaredConstructor().newInstance();
      copy.copyFrom(this);
      return copy;
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
  }

  static double number(BValue v)
  {
    if (v instanceof BBoolean) return ((BBoolean)v).getBoolean() ? 1 : 0;
    return v instanceof BNumber ? ((BNumber)v).getDouble() : 0;
  }

  public boolean equals(Object o)
  {
    return o != null && o.getClass() == getClass() && ((BStatusValue)o).status.equals(status)
      && ((BStatusValue)o).getValueValue().equals(getValueValue());
  }

  public int hashCode() { return getValueValue().hashCode(); }

  public String toString() { return getValueValue() + " {" + status + "}"; }

  private BStatus status = BStatus.ok;
}
