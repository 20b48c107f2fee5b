// Stand-in for the Niagara framework: an extension of a control point; it sees the point's out as it is computed.
package javax.baja.control;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public abstract class BPointExtension
  extends BComponent
{
  public BControlPoint getParentPoint()
  {
    BComponent p = getParent();
    return p instanceof BControlPoint ? (BControlPoint)p : null;
  }

  public BFacets getPointFacets()
  {
    BControlPoint p = getParentPoint();
    return p == null ? BFacets.NULL : p.getFacets();
  }

  /** Called each time the parent point computes its out, which the extension may change in place. */
  public void onExecute(BStatusValue out, Context cx) {}

  /** A changed extension changes the point's out: compute it again. */
  protected void frameworkChanged(Property p, Context cx)
  {
    BControlPoint point = getParentPoint();
    if (point != null && point.isRunning()) point.execute();
  }
}
