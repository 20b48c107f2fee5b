// Stand-in for the Niagara framework: a control point; its out comes from its proxy (read-only) or its fallback (writable).
package javax.baja.control;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.control.ext.BNullProxyExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public abstract class BControlPoint
  extends BComponent
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public static final Property proxyExt = newProperty(0, new BNullProxyExt(), null);

  public BFacets getFacets() { return (BFacets)get(facets); }

  public void setFacets(BFacets f) { set(facets, f, null); }

  public BAbstractProxyExt getProxyExt() { return (BAbstractProxyExt)get(proxyExt); }

  public void setProxyExt(BAbstractProxyExt ext) { set(proxyExt, ext, null); }

  public BStatusValue getOutStatusValue() { return (BStatusValue)get("out"); }

  /** What the point computes from: a writable point's fallback, else its proxy's read value. */
  protected BStatusValue getInput()
  {
    BStatusValue v = getProxyExt().getProxyValue();
    return v != null ? v : getOutStatusValue();
  }

  /**
   * Compute out: the input, converted to the out's kind, in the proxy's status when that
   * is not ok, passed through the point's extensions. A writable point whose value changed has its proxy write it.
   */
  public void execute()
  {
    BStatusValue old = getOutStatusValue();
    BStatusValue out = (BStatusValue)old.newCopy();
    out.copyFrom(getInput());
    BValue proxyStatus = getProxyExt().get("status");
    if (proxyStatus instanceof BStatus && !((BStatus)proxyStatus).isOk()) out.setStatus((BStatus)proxyStatus);
    for (BComponent kid : getChildComponents())
      if (kid instanceof BPointExtension && !(kid instanceof BAbstractProxyExt))
        ((BPointExtension)kid).onExecute(out, null);
    set(getProperty("out"), out, null);
    if (this instanceof BIWritablePoint && !out.getValueValue().equals(old.getValueValue()))
      getProxyExt().writeChanged();
  }

  public void started() throws Exception
  {
    super.started();
    execute();
  }

  protected void frameworkChanged(Property p, Context cx)
  {
    if (p.getName().equals("fallback") || p.getName().equals("proxyExt")) execute();
  }
}
