// Stand-in for the Niagara framework: a discovered object with its own icon.
package com.tridium.ndriver.discover;

import javax.baja.sys.BIcon;
import javax.baja.sys.BInterface;

public interface BINDiscoveryIcon
  extends BInterface
{
  BIcon getDiscoveryIcon();
}
