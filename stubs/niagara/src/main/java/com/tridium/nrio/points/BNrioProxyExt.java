// Stand-in for the Niagara framework (NRIO driver): the proxy extension of the NRIO points that are not IO points.
package com.tridium.nrio.points;

import javax.baja.driver.point.BProxyExt;

public abstract class BNrioProxyExt
  extends BProxyExt
{
}
