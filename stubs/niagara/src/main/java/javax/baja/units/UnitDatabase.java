// Stand-in for the Niagara framework: the unit database (the same instances as BUnit.getUnit).
package javax.baja.units;

public class UnitDatabase
{
  public static BUnit getUnit(String name) { return BUnit.getUnit(name); }
}
