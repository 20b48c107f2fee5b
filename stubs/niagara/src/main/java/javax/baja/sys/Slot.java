// Stand-in for the Niagara framework: a named member of a component, a property or an action.
package javax.baja.sys;

public abstract class Slot
{
  Slot(String name, int flags, BFacets facets)
  {
    this.name = name;
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  public String getName() { return name; }

  public int getFlags() { return flags; }

  public Property asProperty() { return (Property)this; }

  public String toString() { return name; }

  String name;
  final int flags;
  final BFacets facets;
  boolean frozen;
}
