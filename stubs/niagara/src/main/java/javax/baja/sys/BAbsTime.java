// Stand-in for the Niagara framework: an absolute time in milliseconds since the epoch.
package javax.baja.sys;

import java.time.Instant;

public final class BAbsTime
  extends BValue
  implements Comparable<Object>
{
  public static BAbsTime make() { return new BAbsTime(System.currentTimeMillis()); }

  public static BAbsTime now() { return make(); }

  public static BAbsTime make(long millis) { return new BAbsTime(millis); }

  private BAbsTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public BAbsTime add(BRelTime t) { return new BAbsTime(millis + t.getMillis()); }

  public boolean isAfter(BAbsTime t) { return millis > t.millis; }

  public boolean isBefore(BAbsTime t) { return millis < t.millis; }

  public int compareTo(Object o) { return Long.compare(millis, ((BAbsTime)o).millis); }

  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }

  public int hashCode() { return Long.hashCode(millis); }

  public String toString() { return millis == 0 ? "null" : Instant.ofEpochMilli(millis).toString(); }

  /**
   * Only the milliseconds are kept, while Niagara's BAbsTime also carries a time zone.
   */
  private final long millis;
}
