// Stand-in for the Niagara framework: the preferences a discovery runs with.
package com.tridium.ndriver.discover;

import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public class BNDiscoveryPreferences
  extends BComponent
{
  /** The discovery job running with these preferences. */
  public BJob getJob() { return job; }

  public Type getDiscoveryLeafType() { return null; }

  volatile BJob job;
}
