// Stand-in for the Niagara framework: an icon, kept as its ord text (nothing is drawn here).
package javax.baja.sys;

public final class BIcon
  extends BValue
{
  public static BIcon make(String ord) { return new BIcon(ord); }

  public static BIcon std(String name) { return new BIcon("module://icons/x16/" + name); }

  private BIcon(String ord) { this.ord = ord; }

  public String toString() { return ord; }

  private final String ord;
}
