// Stand-in for the Niagara framework: a point whose out is commanded and written to its device.
package javax.baja.control;

import javax.baja.sys.BInterface;

public interface BIWritablePoint
  extends BInterface
{
}
