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

  public BFacets getFacets() { return facets; }

  /** Frozen slots are declared by a class; dynamic ones are added to one instance. */
  public boolean isFrozen() { return frozen; }

  public Property asProperty() { return (Property)this; }

  public Action asAction() { return (Action)this; }

  public String toString() { return name; }

  String name;
  final int flags;
  final BFacets facets;
  boolean frozen;
}
