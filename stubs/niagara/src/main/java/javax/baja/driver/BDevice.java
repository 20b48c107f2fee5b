// Stand-in for the Niagara framework: a device of a driver network, with its status, ping and enabling.
package javax.baja.driver;

import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

public abstract class BDevice
  extends BComponent
{
  public static final Property status = newProperty(Flags.READONLY, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(Flags.READONLY, "", null);
  public static final Action ping = newAction(0, null);

  public BStatus getStatus() { return (BStatus)get(status); }

  public void setStatus(BStatus s) { set(status, s, null); }

  public boolean getEnabled() { return getBoolean(enabled); }

  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public String getFaultCause() { return getString(faultCause); }

  public boolean isDisabled() { return getStatus().isDisabled(); }

  public boolean isDown() { return getStatus().isDown(); }

  public boolean isFault() { return getStatus().isFault(); }

  public boolean isFatalFault() { return false; }

  /** The network this device belongs to: its nearest network ancestor. */
  public BDeviceNetwork getNetwork()
  {
    for (BComponent c = getParent(); c != null; c = c.getParent())
      if (c instanceof BDeviceNetwork) return (BDeviceNetwork)c;
    return null;
  }

  public abstract Type getNetworkType();

  public void ping() { invoke(ping, null, null); }

  /** Ask the device whether it answers; implementations call pingOk or pingFail. */
  public void doPing() throws Exception {}

  public void pingOk()
  {
    pingDown = false;
    updateStatus();
  }

  public void pingFail(String cause)
  {
    pingDown = true;
    pingCause = cause;
    updateStatus();
  }

  public void configOk()
  {
    configFault = false;
    updateStatus();
  }

  public void configFail(String cause)
  {
    configFault = true;
    configCause = cause;
    updateStatus();
  }

  /** The status follows the device's state: disabled, in config fault, down after a failed ping. */
  private void updateStatus()
  {
    setStatus(BStatus.make((getEnabled() ? 0 : BStatus.DISABLED) | (configFault ? BStatus.FAULT : 0) | (pingDown ? BStatus.DOWN : 0)));
    setString(faultCause, configFault ? configCause : pingDown ? pingCause : "", null);
  }

  public void started() throws Exception
  {
    super.started();
    updateStatus();
  }

  /** Enabling shows in the status, and the proxy points below follow it. */
  protected void frameworkChanged(Property p, Context cx)
  {
    if (p.getName().equals("enabled"))
    {
      updateStatus();
      updateSubscriptions(this);
    }
  }

  private volatile boolean configFault;
  private volatile boolean pingDown;
  private volatile String configCause = "";
  private volatile String pingCause = "";

  private static void updateSubscriptions(BComponent c)
  {
    for (BComponent kid : c.getChildComponents())
    {
      if (kid instanceof BProxyExt) ((BProxyExt)kid).updateSubscription();
      updateSubscriptions(kid);
    }
  }
}
