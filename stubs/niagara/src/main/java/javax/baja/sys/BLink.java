// Stand-in for the Niagara framework: a link from a source slot to a slot of the component that holds it.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public final class BLink
  extends BValue
{
  public BLink(BOrd sourceOrd, String sourceSlot, String targetSlot, boolean enabled)
  {
    this.sourceOrd = sourceOrd;
    this.sourceSlot = sourceSlot;
    this.targetSlot = targetSlot;
    this.enabled = enabled;
  }

  private BLink() { this(BOrd.NULL, "", "", true); }

  /** A link as toString() shows it, "sourceOrd/sourceSlot -> targetSlot", as a user sets one. */
  public BObject decodeFromString(String s)
  {
    String[] ends = s.split("\\s*->\\s*", 2);
    int slash = ends[0].lastIndexOf('/');
    return new BLink(BOrd.make(ends[0].substring(0, slash)), ends[0].substring(slash + 1), ends[1].trim(), true);
  }

  void attach(BComponent target, String name)
  {
    this.target = target;
    this.name = name;
  }

  public String getName() { return name; }

  /** Links are resolved on demand here, so activating one only checks that its source resolves. */
  public void activate()
  {
    getSourceComponent();
  }

  public BComponent getSourceComponent()
  {
    return target == null ? null : (BComponent)sourceOrd.get(target);
  }

  public String getSourceSlotName() { return sourceSlot; }

  public BComponent getTargetComponent() { return target; }

  public Slot getTargetSlot() { return target == null ? null : target.getSlot(targetSlot); }

  public String getTargetSlotName() { return targetSlot; }

  public BValue newCopy() { return new BLink(sourceOrd, sourceSlot, targetSlot, enabled); }

  public String toString() { return sourceOrd + "/" + sourceSlot + " -> " + targetSlot; }

  private final BOrd sourceOrd;
  private final String sourceSlot;
  private final String targetSlot;
  private final boolean enabled;
  private BComponent target;
  private String name;
}
