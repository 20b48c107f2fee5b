// Stand-in for the Niagara framework: a simple int.
package javax.baja.sys;

public final class BInteger
  extends BNumber
{
  public static BInteger make(int i) { return new BInteger(i); }

  private BInteger(int i) { this.i = i; }

  public int getInt() { return i; }

  public long getLong() { return i; }

  public double getDouble() { return i; }

  public boolean equals(Object o) { return o instanceof BInteger && ((BInteger)o).i == i; }

  public int hashCode() { return i; }

  public String toString() { return String.valueOf(i); }

  private final int i;
}
