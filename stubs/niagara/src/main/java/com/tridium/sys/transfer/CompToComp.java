// Stand-in for the Niagara framework: moves components from their parent into a target component.
package com.tridium.sys.transfer;

import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;

public class CompToComp
  extends TransferStrategy
{
  CompToComp(Mark mark, BComponent target)
  {
    this.mark = mark;
    this.target = target;
  }

  /** Each marked value leaves its parent and is added to the target under its name (made unique if taken). */
  public void transfer() throws Exception
  {
    for (BObject o : mark.getValues())
    {
      BComponent from;
      String name;
      if (o instanceof BComponent) { from = ((BComponent)o).getParent(); name = ((BComponent)o).getName(); }
      else throw new IllegalStateException("Only components can be moved: " + o.getType());
      if (from == null) throw new IllegalStateException("Not in a component: " + name);
      String display = from.getDisplayNameFormat(from.getProperty(name));
      from.remove(name);
      String to = name;
      for (int i = 1; target.getSlot(to) != null; i++) to = name + i;
      target.add(to, (BValue)o);
      if (display != null) target.setDisplayName(target.getProperty(to), display, null);
    }
  }

  private final Mark mark;
  private final BComponent target;
}
