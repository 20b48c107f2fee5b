// Stand-in for the Niagara framework: a simple long.
package javax.baja.sys;

public final class BLong
  extends BNumber
{
  public static BLong make(long l) { return new BLong(l); }

  private BLong(long l) { this.l = l; }

  public long getLong() { return l; }

  public double getDouble() { return l; }

  public boolean equals(Object o) { return o instanceof BLong && ((BLong)o).l == l; }

  public int hashCode() { return Long.hashCode(l); }

  public String toString() { return String.valueOf(l); }

  private final long l;
}
