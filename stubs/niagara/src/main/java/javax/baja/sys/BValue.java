// Stand-in for the Niagara framework: a value that can be stored in a slot.
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  /** Simple values are immutable, so a copy is the value itself; complex values override this. */
  public BValue newCopy()
  {
    return this;
  }

  public BValue newCopy(boolean exact)
  {
    return newCopy();
  }
}
