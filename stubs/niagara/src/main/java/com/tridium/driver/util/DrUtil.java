// Stand-in for the Niagara framework: driver helpers.
package com.tridium.driver.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public final class DrUtil
{
  /** The nearest ancestor of the given type, or null. */
  public static BComponent getParent(BComponent c, Type type)
  {
    for (BComponent p = c.getParent(); p != null; p = p.getParent())
      if (p.getType().is(type)) return p;
    return null;
  }
}
