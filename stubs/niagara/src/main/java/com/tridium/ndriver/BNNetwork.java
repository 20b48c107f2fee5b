// Stand-in for the Niagara framework: the base network of the ndriver toolkit.
package com.tridium.ndriver;

import javax.baja.driver.BDeviceNetwork;

public abstract class BNNetwork
  extends BDeviceNetwork
{
}
