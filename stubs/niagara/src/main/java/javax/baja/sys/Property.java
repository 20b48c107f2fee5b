// Stand-in for the Niagara framework: a slot that holds a value.
package javax.baja.sys;

public class Property
  extends Slot
{
  Property(String name, int flags, BValue defaultValue, BFacets facets)
  {
    super(name, flags, facets);
    this.defaultValue = defaultValue;
  }

  public BValue getDefaultValue() { return defaultValue; }

  final BValue defaultValue;
}
