// Stand-in for the Niagara framework: the source end of a link, seen from its source component.
package javax.baja.sys;

public final class Knob
{
  Knob(BLink link) { this.link = link; }

  public BLink getLink() { return link; }

  private final BLink link;
}
