// Stand-in for the Niagara framework: the null value of queries, used as a facet default.
package javax.baja.query;

import javax.baja.sys.BValue;

public final class BNull
  extends BValue
{
  public static final BNull DEFAULT = new BNull();

  private BNull() {}

  public String toString() { return "null"; }
}
