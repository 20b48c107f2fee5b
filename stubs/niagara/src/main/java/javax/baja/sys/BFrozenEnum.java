// Stand-in for the Niagara framework: an enum whose range is its class's constants, tagged by field name.
package javax.baja.sys;

public abstract class BFrozenEnum
  extends BValue
  implements Comparable<Object>
{
  protected BFrozenEnum(int ordinal)
  {
    this.ordinal = ordinal;
  }

  public int getOrdinal() { return ordinal; }

  public String getTag()
  {
    getRange();
    return tag;
  }

  public EnumRange getRange() { return EnumRange.of(getClass()); }

  public int compareTo(Object o) { return Integer.compare(ordinal, ((BFrozenEnum)o).ordinal); }

  public String toString() { return getTag(); }

  final int ordinal;
  String tag;
}
