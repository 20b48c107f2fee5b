// Stand-in for the Niagara framework: a driver's proxy extension; reads into its point and writes its point's value.
package javax.baja.driver.point;

import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

public abstract class BProxyExt
  extends BAbstractProxyExt
{
  public static final Property status = newProperty(Flags.READONLY, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY, "", null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property deviceFacets = newProperty(0, BFacets.NULL, null);
  public static final Property conversion = newProperty(0, BDefaultProxyConversion.DEFAULT, null);
  public static final Property readValue = newProperty(Flags.READONLY, new BStatusNumeric(), null);
  public static final Property writeValue = newProperty(Flags.READONLY, new BStatusNumeric(), null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus s) { set(status, s, null); }
  public void setFaultCause(String s) { setString(faultCause, s, null); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public BFacets getDeviceFacets() { return (BFacets)get(deviceFacets); }
  public void setDeviceFacets(BFacets f) { set(deviceFacets, f, null); }
  public BProxyConversion getConversion() { return (BProxyConversion)get(conversion); }
  public void setConversion(BProxyConversion c) { set(conversion, c, null); }

  public BDevice getDevice() { return (BDevice)ancestor(BDevice.class); }

  public BDeviceNetwork getNetwork()
  {
    BDevice d = getDevice();
    return d == null ? null : d.getNetwork();
  }

  public BPointDeviceExt getDeviceExt() { return (BPointDeviceExt)ancestor(BPointDeviceExt.class); }

  private BComponent ancestor(Class<?> cls)
  {
    for (BComponent c = getParent(); c != null; c = c.getParent())
      if (cls.isInstance(c)) return c;
    return null;
  }

  /**
   * This stub returns null here and gives readSubscribed, readUnsubscribed and write bodies that
   * do nothing. Niagara's BProxyExt declares these abstract, so each driver must supply them.
   */
  public Type getDeviceExtType() { return null; }

  /**
   * This stub fixes the mode at readonly, so writeChanged writes nothing unless a subclass
   * overrides getMode. Niagara's BProxyExt leaves getMode abstract for each driver to define.
   */
  public BReadWriteMode getMode() { return BReadWriteMode.readonly; }

  /** The point now needs values: the driver starts reading (polling) it. */
  public void readSubscribed(Context cx) throws Exception {}

  public void readUnsubscribed(Context cx) throws Exception {}

  /** Write getWriteValue() to the device; true when the write was handled. */
  public boolean write(Context cx) throws Exception { return false; }

  /** The device value read: converted to the point's kind, it becomes the read value and the point's out. */
  public void readOk(BStatusValue device)
  {
    BStatusValue proxy = (BStatusValue)(getParentPoint() != null ? getParentPoint().getOutStatusValue() : device).newCopy();
    try
    {
      getConversion().convertDeviceToProxy(this, device, proxy);
    }
    catch (Exception e)
    {
      readFail(String.valueOf(e));
      return;
    }
    proxy.setStatus(BStatus.ok);
    setFaultCause("");
    setStatus(BStatus.ok);
    set(readValue, proxy, null);
  }

  public void readFail(String cause)
  {
    setFaultCause(cause == null ? "" : cause);
    setStatus(BStatus.makeFault(getStatus(), true));
  }

  public void readReset()
  {
    setFaultCause("");
    setStatus(BStatus.makeFault(getStatus(), false));
  }

  public void writeOk(BStatusValue v)
  {
    set(writeValue, v.newCopy(), null);
  }

  public void writeFail(String cause)
  {
    setFaultCause(cause == null ? "" : cause);
    setStatus(BStatus.makeFault(getStatus(), true));
  }

  /** The parent point's value, converted for the device. */
  public BStatusValue getWriteValue()
  {
    BControlPoint point = getParentPoint();
    if (point == null) return (BStatusValue)get(writeValue);
    BStatusValue out = point.getOutStatusValue();
    BStatusValue device = (BStatusValue)out.newCopy();
    try
    {
      getConversion().convertProxyToDevice(this, out, device);
    }
    catch (Exception e)
    {
      writeFail(String.valueOf(e));
    }
    return device;
  }

  public BStatusValue getProxyValue() { return (BStatusValue)get(readValue); }

  public void writeChanged()
  {
    if (!isRunning() || !getEnabled() || getMode() != BReadWriteMode.readWrite) return;
    try
    {
      write(null);
    }
    catch (Exception e)
    {
      writeFail(String.valueOf(e));
    }
  }

  /** Subscribed while this extension, its device and its network run and are enabled. */
  public void updateSubscription()
  {
    BDevice d = getDevice();
    BDeviceNetwork n = getNetwork();
    boolean want = isRunning() && getEnabled() && d != null && d.isRunning() && d.getEnabled() && n != null && n.getEnabled();
    if (want == subscribed) return;
    subscribed = want;
    try
    {
      if (want) readSubscribed(null);
      else readUnsubscribed(null);
    }
    catch (Exception e)
    {
      readFail(String.valueOf(e));
    }
  }

  public void started() throws Exception
  {
    super.started();
    updateSubscription();
  }

  public void stopped() throws Exception
  {
    super.stopped();
    updateSubscription();
  }

  protected void frameworkChanged(Property p, Context cx)
  {
    String n = p.getName();
    if (n.equals("enabled")) updateSubscription();
    if (n.equals("status") || n.equals("readValue")) super.frameworkChanged(p, cx);
  }

  private volatile boolean subscribed;
}
