// Stand-in for the Niagara framework: pings its network and the network's enabled devices every pingFrequency.
package javax.baja.driver.ping;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;

public class BPingMonitor
  extends BComponent
{
  public static final Property pingEnabled = newProperty(0, true, null);
  public static final Property pingFrequency = newProperty(0, BRelTime.makeMinutes(5), null);
  /**
   * This stub never reads alarmOnFailure or startupAlarmDelay, so a failed ping raises no alarm,
   * whereas Niagara's ping monitor can alarm when a device fails its ping.
   */
  public static final Property alarmOnFailure = newProperty(0, true, null);
  public static final Property startupAlarmDelay = newProperty(0, BRelTime.makeMinutes(5), null);

  public boolean getPingEnabled() { return getBoolean(pingEnabled); }
  public void setPingEnabled(boolean v) { setBoolean(pingEnabled, v, null); }
  public BRelTime getPingFrequency() { return (BRelTime)get(pingFrequency); }
  public void setPingFrequency(BRelTime v) { set(pingFrequency, v, null); }
  public boolean getAlarmOnFailure() { return getBoolean(alarmOnFailure); }
  public void setAlarmOnFailure(boolean v) { setBoolean(alarmOnFailure, v, null); }
  public BRelTime getStartupAlarmDelay() { return (BRelTime)get(startupAlarmDelay); }
  public void setStartupAlarmDelay(BRelTime v) { set(startupAlarmDelay, v, null); }

  public void started() throws Exception
  {
    super.started();
    thread = new Thread(this::loop, "PingMonitor:" + getParent().getName());
    thread.setDaemon(true);
    thread.start();
  }

  /** Ends the thread, so that a restart runs one again, not two. */
  public void stopped() throws Exception
  {
    super.stopped();
    thread.interrupt();
  }

  private void loop()
  {
    while (isRunning() && thread == Thread.currentThread())
    {
      try
      {
        Thread.sleep(Math.max(100, getPingFrequency().getMillis()));
      }
      catch (InterruptedException e)
      {
        return;
      }
      if (isRunning() && getPingEnabled() && getParent() instanceof BDeviceNetwork) pingAll((BDeviceNetwork)getParent());
    }
  }

  private static void pingAll(BDeviceNetwork network)
  {
    if (!network.getEnabled()) return;
    ping(network);
    for (BDevice d : network.getDevices())
      if (d.getEnabled()) ping(d);
  }

  private static void ping(BDevice d)
  {
    try
    {
      d.doPing();
    }
    catch (Throwable e)
    {
      LOG.error("Ping failed on " + d.getSlotPath(), e);
    }
  }

  private static final Log LOG = Log.getLog("driver.ping");
  private volatile Thread thread;
}
