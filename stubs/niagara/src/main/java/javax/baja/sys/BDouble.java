// Stand-in for the Niagara framework: a simple double.
package javax.baja.sys;

import java.io.IOException;

public final class BDouble
  extends BNumber
{
  public static final BDouble POSITIVE_INFINITY = new BDouble(Double.POSITIVE_INFINITY);
  public static final BDouble NEGATIVE_INFINITY = new BDouble(Double.NEGATIVE_INFINITY);

  public static BDouble make(double d) { return new BDouble(d); }

  private BDouble(double d) { this.d = d; }

  public double getDouble() { return d; }

  public static String encode(double d) { return Double.toString(d); }

  public static double decode(String s) throws IOException
  {
    try
    {
      return Double.parseDouble(s.trim());
    }
    catch (NumberFormatException e)
    {
      throw new IOException("Not a double: " + s);
    }
  }

  /**
   * The context is ignored here; Niagara formats the value using the context's facets, such as
   * precision.
   */
  public static String toString(double d, Context cx) { return encode(d); }

  public boolean equals(Object o) { return o instanceof BDouble && Double.compare(((BDouble)o).d, d) == 0; }

  public int hashCode() { return Double.hashCode(d); }

  public String toString() { return encode(d); }

  private final double d;
}
