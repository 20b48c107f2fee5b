// Stand-in for the Niagara framework: a discovered object the manager can add to the database.
package com.tridium.ndriver.discover;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;

public abstract class BNDiscoveryLeaf
  extends BComponent
  implements BINDiscoveryObject
{
  public String getDiscoveryName() { return getName(); }

  /** The types of the database objects that may be made from this leaf. */
  public TypeInfo[] getValidDatabaseTypes() { return new TypeInfo[0]; }

  /** Whether the database object already stands for this leaf. */
  public boolean isExisting(BComponent target) { return false; }

  /** Set up a database object (new or matched) from this leaf. */
  public void updateTarget(BComponent target) {}
}
