// Stand-in for the Niagara framework: the platform's system service; its product names the host.
package com.tridium.platform;

import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public class BSystemPlatformService
  extends BPlatformService
{
  public static final Property product = newProperty(Flags.READONLY, "", null);

  public String getProduct() { return getString(product); }
}
