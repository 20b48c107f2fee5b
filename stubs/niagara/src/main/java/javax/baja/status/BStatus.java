// Stand-in for the Niagara framework: a status, a set of bits (ok when none is set).
package javax.baja.status;

import javax.baja.sys.BValue;

public final class BStatus
  extends BValue
{
  /**
   * Only four status bits exist here, while Niagara's BStatus also has alarm (0x08), overridden,
   * null and unackedAlarm bits. Those bits can still be set through make(), but toString never
   * names them.
   */
  public static final int DISABLED = 0x01;
  public static final int FAULT = 0x02;
  public static final int DOWN = 0x04;
  public static final int STALE = 0x10;

  public static final BStatus ok = new BStatus(0);
  public static final BStatus disabled = new BStatus(DISABLED);
  public static final BStatus fault = new BStatus(FAULT);
  public static final BStatus down = new BStatus(DOWN);
  public static final BStatus stale = new BStatus(STALE);

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }

  public static BStatus makeFault(BStatus s, boolean on) { return make(on ? s.bits | FAULT : s.bits & ~FAULT); }

  private BStatus(int bits) { this.bits = bits; }

  public boolean isOk() { return bits == 0; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }

  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }

  public int hashCode() { return bits; }

  public String toString()
  {
    if (bits == 0) return "ok";
    StringBuilder s = new StringBuilder();
    String[] names = { "disabled", "fault", "down", null, "stale" };
    for (int i = 0; i < names.length; i++)
      if (names[i] != null && (bits & (1 << i)) != 0) s.append(s.length() == 0 ? "" : ",").append(names[i]);
    return s.toString();
  }

  private final int bits;
}
