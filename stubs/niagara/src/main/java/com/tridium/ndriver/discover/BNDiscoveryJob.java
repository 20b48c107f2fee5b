// Stand-in for the Niagara framework: a job that asks its host for discovery objects and keeps them as its children.
package com.tridium.ndriver.discover;

import javax.baja.job.BSimpleJob;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public class BNDiscoveryJob
  extends BSimpleJob
{
  public BNDiscoveryJob() {}

  public BNDiscoveryJob(BINDiscoveryHost host) { this.host = host; }

  public void setDiscoveryPreferences(BNDiscoveryPreferences prefs)
  {
    this.prefs = prefs;
    prefs.job = this;
  }

  public void run(Context cx) throws Exception
  {
    log().start("Discovery");
    BINDiscoveryObject[] found = host.getDiscoveryObjects(prefs);
    if (found != null)
      for (BINDiscoveryObject o : found) add(null, (BValue)o);
    log().success("Found " + (found == null ? 0 : found.length) + " objects");
  }

  private BINDiscoveryHost host;
  private BNDiscoveryPreferences prefs;
}
