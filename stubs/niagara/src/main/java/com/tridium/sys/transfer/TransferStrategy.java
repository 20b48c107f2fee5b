// Stand-in for the Niagara framework: moves marked objects into a component.
package com.tridium.sys.transfer;

import javax.baja.space.Mark;
import javax.baja.sys.BComponent;

public abstract class TransferStrategy
{
  /** Moving a component (mode 32, move) into a component: the context arguments are unused here. */
  public static TransferStrategy make(int mode, Mark mark, BComponent target, Object a, Object b)
  {
    return new CompToComp(mark, target);
  }

  public abstract void transfer() throws Exception;
}
