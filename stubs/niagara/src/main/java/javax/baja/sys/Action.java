// Stand-in for the Niagara framework: a slot that runs the component's do<Name> method.
package javax.baja.sys;

public class Action
  extends Slot
{
  Action(int flags, BValue parameterDefault, BFacets facets)
  {
    super(null, flags, facets);
    this.parameterDefault = parameterDefault;
  }

  /** The default argument, whose type is the parameter's type; null for an action without one. */
  public BValue getParameterDefault() { return parameterDefault; }

  final BValue parameterDefault;
}
