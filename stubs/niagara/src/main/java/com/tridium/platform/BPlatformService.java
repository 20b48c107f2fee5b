// Stand-in for the Niagara framework: a service of the platform the station runs on.
package com.tridium.platform;

import javax.baja.sys.BComponent;

public abstract class BPlatformService
  extends BComponent
{
}
