// Stand-in for the Niagara framework: an object a discovery job found.
package com.tridium.ndriver.discover;

import javax.baja.sys.BInterface;

public interface BINDiscoveryObject
  extends BInterface
{
}
