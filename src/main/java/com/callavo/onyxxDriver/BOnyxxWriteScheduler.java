package com.callavo.onyxxDriver;

import com.callavo.onyxxDriver.point.BIOnyxxWritable;
import com.callavo.onyxxDriver.point.BOnyxxProxyExt;
import com.tridium.util.ArrayUtil;

import javax.baja.control.BControlPoint;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

////////////////////////////////////////////////////////////////////
// The BOnyxxWriteScheduler periodically writes all writable proxy
// points of the network's OnyxxDevices on a background thread.
////////////////////////////////////////////////////////////////////
public class BOnyxxWriteScheduler extends BComponent
  implements Runnable
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "interval"

  /**
   * Slot for the {@code interval} property.
   * The interval at which the adapter should write all writable points.
   * @see #getInterval
   * @see #setInterval
   */
  public static final Property interval = newProperty(0, BRelTime.makeSeconds(10), BFacets.make("min",BRelTime.makeSeconds(10)));

  /**
   * Get the {@code interval} property.
   * The interval at which the adapter should write all writable points.
   * @see #interval
   */
  public BRelTime getInterval() { return (BRelTime)get(interval); }

  /**
   * Set the {@code interval} property.
   * The interval at which the adapter should write all writable points.
   * @see #interval
   */
  public void setInterval(BRelTime v) { set(interval, v, null); }

  //endregion Property "interval"

  //region Property "interPointDelay"

  /**
   * Slot for the {@code interPointDelay} property.
   * The delay between writing one point and writing the next.
   * @see #getInterPointDelay
   * @see #setInterPointDelay
   */
  public static final Property interPointDelay = newProperty(0, BRelTime.makeSeconds(10), BFacets.make("min",BRelTime.makeSeconds(1)));

  /**
   * Get the {@code interPointDelay} property.
   * The delay between writing one point and writing the next.
   * @see #interPointDelay
   */
  public BRelTime getInterPointDelay() { return (BRelTime)get(interPointDelay); }

  /**
   * Set the {@code interPointDelay} property.
   * The delay between writing one point and writing the next.
   * @see #interPointDelay
   */
  public void setInterPointDelay(BRelTime v) { set(interPointDelay, v, null); }

  //endregion Property "interPointDelay"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BOnyxxWriteScheduler.class);

  //endregion Type

  

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private Thread writeThread = null;

  /**
   * When the component starts inside a station that is already running, the thread starts here.
   * During station boot it starts later in stationStarted() instead, so no writes happen before
   * the station is up.
   */
  public void started() throws Exception
  {
    if (Sys.isStationStarted())
    {
      startThread();
    }
  }

  /**
   * Restarts the write thread when the interval changes.
   */
  public void changed(Property property, Context context) 
  {
    super.changed(property, context);
    // run() reads the interval only once per thread, so a new interval takes effect only when the
    // thread is restarted. interPointDelay needs no restart because writeAll() reads it on every
    // pass.
    if (property.equals(interval))
    {
      startThread();
    }
  }
  
  /**
   * Writes every writable proxy, pausing between points.
   */
  private void writeAll() throws InterruptedException
  {
    // The list is rebuilt on every pass, so points added or removed since the last pass are picked
    // up.
    BOnyxxProxyExt[] proxyArray = getWritableProxies();
    int x = 0;
    
    long pointDelay = getInterPointDelay().getMillis();
    
    for (x = 0; x < proxyArray.length; x++)
    {
      // A failed write is logged and the loop moves on to the next point.
      try { proxyArray[x].write(null); }
      catch(Exception e)
      {
        BOnyxxNetwork.LOG.error("Write Failed for Proxy " + proxyArray[x].getParent().getName(), e);
      }
      
      // The delay also follows the last point. A pass over 6 points with the default 10 s delay
      // lasts at least 60 s before run() adds the interval.
      Thread.sleep(pointDelay);
    }
  }
  
  /**
   * Collects the proxy extensions of all devices' points that are writable.
   */
  private BOnyxxProxyExt[] getWritableProxies()
  {
    // The parent must be a BOnyxxNetwork; anything else throws ClassCastException here.
    BOnyxxNetwork network = (BOnyxxNetwork)getParent();
    network.lease(1);
    
    BOnyxxDevice[] deviceArray = network.getOnyxxDevices();                   //read safe list of devices
    BOnyxxProxyExt[] proxyArray = new BOnyxxProxyExt[0];
    
    int x = 0;
    for (x = 0; x < deviceArray.length; x++)
    {
      BOnyxxDevice device = deviceArray[x];
      device.lease();
      
      BControlPoint[] pointArray = device.getPoints().getPoints(); 
      
      int y = 0;
      for (y = 0; y < pointArray.length; y++)
      {
        BControlPoint point = pointArray[y];
        point.lease(1);
      
        BOnyxxProxyExt proxy = (point.getProxyExt() instanceof BOnyxxProxyExt) ? (BOnyxxProxyExt)point.getProxyExt() : null;
        
        // Only Onyxx proxies whose type implements BIOnyxxWritable are collected.
        if ((proxy != null) && (proxy.getType().is(BIOnyxxWritable.TYPE)))
        {
          proxyArray = (BOnyxxProxyExt[])ArrayUtil.addOne(proxyArray, proxy); 
        }
      } //end points read 
      
    } //end devices read 
   
    return proxyArray;
  }
  
  public void stationStarted() throws Exception 
  { 
    super.stationStarted();
    
    startThread();
  }
  
  public void stopped()
  {
    stopThread();
  }
  
  public void startThread()
  {
    stopThread();  
    
    writeThread = new Thread(this, "Write All:" + getParent().getName());
    writeThread.start();
  }
  
  public void stopThread()
  {
    if (writeThread != null)
    {
      writeThread.interrupt();
    }
  }
  
  public void run()
  {
    long interval = getInterval().getMillis();
    BOnyxxNetwork network = (BOnyxxNetwork)getParent();
    
    // An interrupt from stopThread() ends the thread silently. Any other exception is logged and
    // also ends it until startThread() runs again.
    try
    {
      while(true)
      {
        // While the network is down or in fault the pass is skipped, but the loop keeps sleeping
        // and checking.
        if ((!network.isDown()) && 
            (!network.isFault()) && 
            (!network.isFatalFault()))
        {
          writeAll();
        }
        
        Thread.sleep(interval);
      }
    }
    catch(InterruptedException e) {}
    catch(Exception e) { BOnyxxNetwork.LOG.error("Write All Failed.", e); }
  }
}
