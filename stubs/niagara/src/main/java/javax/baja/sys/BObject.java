// Stand-in for the Niagara framework: the root of every Baja object.
package javax.baja.sys;

public abstract class BObject
{
  public BObject()
  {
  }

  /** Every Baja class has one Type; classes override this to return their TYPE. */
  public Type getType()
  {
    return Sys.loadType(getClass());
  }
}
