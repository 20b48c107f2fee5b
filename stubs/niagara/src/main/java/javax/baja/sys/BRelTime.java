// Stand-in for the Niagara framework: a relative time (a duration) in milliseconds.
package javax.baja.sys;

public final class BRelTime
  extends BValue
{
  public static BRelTime make(long millis) { return new BRelTime(millis); }

  public static BRelTime makeSeconds(int seconds) { return new BRelTime(seconds * 1000L); }

  public static BRelTime makeMinutes(int minutes) { return new BRelTime(minutes * 60000L); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public int getSeconds() { return (int)(millis / 1000); }

  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime)o).millis == millis; }

  public int hashCode() { return Long.hashCode(millis); }

  public String toString() { return millis + "ms"; }

  private final long millis;
}
