// Stand-in for the Niagara framework: what a discovery job asks for the objects it finds.
package com.tridium.ndriver.discover;

import javax.baja.sys.BInterface;

public interface BINDiscoveryHost
  extends BInterface
{
  BINDiscoveryObject[] getDiscoveryObjects(BNDiscoveryPreferences prefs) throws Exception;
}
