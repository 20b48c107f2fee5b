package com.callavo.onyxxDriver.fileIO;

import com.callavo.onyxxDriver.devices.BOnyxxDevice;
import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.callavo.onyxxDriver.point.BIOnyxxWritable;
import com.callavo.onyxxDriver.point.BOnyxxProxyExt;
import com.tridium.util.ArrayUtil;

import javax.baja.control.BControlPoint;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This is the CollisionArbitration object.  It dictates
 * the behavior of the auto-write all function that will keep all 
 * writable points sync'd to the current writers, executed 
 * over the interval setting in the CollisionArbitration.
 */
@NiagaraType
@NiagaraProperties({
    @NiagaraProperty(
        name = "enabled",
        type = "boolean",
        defaultValue = "true",
        facets = {@Facet("BFacets.makeBoolean(\"True\", \"False\")")},
        flags = Flags.HIDDEN | Flags.READONLY
    ),
    @NiagaraProperty(
        name = "resendInterval",
        type = "BRelTime",
        defaultValue = "BRelTime.makeSeconds(10)",
        facets = {@Facet("BFacets.make(\"min\", BRelTime.makeSeconds(10))")}
    ),
    @NiagaraProperty(
        name = "interPointDelay",
        type = "BRelTime",
        defaultValue = "BRelTime.makeSeconds(10)",
        facets = {@Facet("BFacets.make(\"min\", BRelTime.makeSeconds(1))")}
    )
})
public class BOnyxxCollisionArbitrationFeatures extends BComponent implements Runnable {

  /**
   * Slot for the enabling control of the CollisionArbitration.
   * When enabled, the periodic write-all task will run.
   * @see #getEnabled
   * @see #setEnabled
   */
  public final static Property enabled = newProperty(Flags.HIDDEN | Flags.READONLY, true, BFacets.makeBoolean("True", "False"));

  /**
   * Get the value of the <b>enabled</b> property.
   * @see #enabled
   */
  public boolean getEnabled() {
    return getBoolean(enabled);
  }
  
  /**
   * Set the value of the <b>enabled</b> property.
   * @see #enabled
   */
  public void setEnabled(boolean v) {
    setBoolean(enabled, v, null);
  }
  
  
  /**
   * Slot for the interval time setting in the CollisionArbitration.
   * This will dictate how often the write-all task will run.  Writes in this 
   * task will only be attempted on points whose proxyExt is writable.
   * @see #getResendInterval
   * @see #setResendInterval
   */
  public final static Property resendInterval = newProperty(0, BRelTime.makeSeconds(10), BFacets.make("min", BRelTime.makeSeconds(10)));

  /**
   * Get the value of the <b>resendInterval</b> property.
   * @see #resendInterval
   */
  public BRelTime getResendInterval() {
    return (BRelTime) get(resendInterval);
  }
  
  /**
   * Set the value of the <b>resendInterval</b> property.
   * @see #resendInterval
   */
  public void setResendInterval(BRelTime v) {
    set(resendInterval, v, null);
  }
  
  
  /**
   * Slot for the interval time setting between individual point writes in the Write All
   * Writable Points job in the CollisionArbitration.
   * This will dictate how long after each write that the next will execute.  Writes in this 
   * task will only be attempted on points whose proxyExt is writable.
   * @see #getInterPointDelay
   * @see #setInterPointDelay
   */
  public final static Property interPointDelay = newProperty(0, BRelTime.makeSeconds(10), BFacets.make("min", BRelTime.makeSeconds(1)));

  /**
   * Get the value of the <b>interPointDelay</b> property.
   * @see #interPointDelay
   */
  public BRelTime getInterPointDelay() {
    return (BRelTime) get(interPointDelay);
  }
  
  /**
   * Set the value of the <b>interPointDelay</b> property.
   * @see #interPointDelay
   */
  public void setInterPointDelay(BRelTime v) {
    set(interPointDelay, v, null);
  }
  
  
  //region Type
  
  @Override
  public Type getType() {return TYPE;}  
  public static final Type TYPE = Sys.loadType(BOnyxxCollisionArbitrationFeatures.class);
  
  
  
  
  /** 
   * This will start the on-going writeAll thread when the station has started, if arbitration is enabled. 
   */
  public void started() throws Exception{
    // Start writeAll task
    if(Sys.isStationStarted() && getEnabled()){
      // At boot the station is not yet started, so this is skipped and stationStarted starts the
      // thread instead. This path covers a component added to a station that is already running.
      startThread();
    }
  }
  
  @Override
  public void changed (Property property, Context context){
    super.changed(property,context);
    
    // If resendInterval was changed, start thread even if arbitration is disabled.
    if (property.equals(resendInterval)){
      // run reads resendInterval only once, when the thread starts, so a new interval takes effect
      // only through a fresh thread.
      startThread();
    }
    
    if (property == enabled){
      if (getEnabled()){
        startThread();
      }
      else {
        stopThread();
      }
    }
  }  
  
  /**
   * This writes each of the points that are currently being persisted out
   * over Onyxx.  It does this immediately for all writable types, and also
   * does this across the periodic task to keep that device at the blue arrow value.
   */
  private void writeAll() throws InterruptedException{
    // The list is rebuilt on every pass, so points added or removed since the last pass are picked
    // up without a restart.
    BOnyxxProxyExt[] proxyArray = getWritableProxies(); 
    int i=0;
    
    // Get the delay between each point in the write-all task
    long pointDelay = getInterPointDelay().getMillis();
    
    for(i=0; i < proxyArray.length; i++){ 
      try{
      // A failing point is logged and skipped. The delay below still runs and the remaining points
      // are still written.
      proxyArray[i].write(null);
      }
      catch(Exception e){
        BOnyxxNetwork.LOG.error("Write Failed for Proxy " + proxyArray[i].getParent().getName(), e );
      }
      // The delay also follows the last point. A pass over 20 writable points at 10 s takes about
      // 200 s before the resend interval even begins.
      Thread.sleep(pointDelay);
    }
  }
  
  /**
   * Return all the proxyExts of points that are currently being persisted context writes enabled.
   */
  private BOnyxxProxyExt[] getWritableProxies(){
    // This component must sit directly under a BOnyxxNetwork; any other parent fails this cast
    // with ClassCastException.
    BOnyxxNetwork network = (BOnyxxNetwork)getParent();
    BOnyxxDevice[] deviceArray = network.getOnyxxDevices();
    BOnyxxProxyExt[] proxyArray = new BOnyxxProxyExt[0];
    int i=0;
    
    // go through each device
    for(i=0; i < deviceArray.length; i++){
      BOnyxxDevice device = deviceArray[i];
      BControlPoint[] pointArray = device.getPoints().getPoints();
      
      // go through each point in the device
      int j=0;
      for(j=0; j < pointArray.length; j++){
        BControlPoint point = pointArray[j];
        BOnyxxProxyExt proxy = (point.getProxyExt() instanceof BOnyxxProxyExt) ? (BOnyxxProxyExt)point.getProxyExt() : null;
        
        // If the proxy extension is writable, add it in the list.
        if( proxy != null && proxy.getType().is(BIOnyxxWritable.TYPE) ){
          // addOne returns a new array one element longer, and its result has to be cast back to
          // the element type.
          proxyArray = (BOnyxxProxyExt[])ArrayUtil.addOne(proxyArray, proxy);
        }
      }
    }
    return proxyArray;
  }
  
  @Override
  public void stationStarted() throws Exception
  {
      super.stationStarted();
      // This is the boot path for an enabled component, because started() skips until the station
      // is up.
      if (getEnabled()) startThread();
  }
  
  @Override
  public void stopped(){
    stopThread();
  }
  
  /**
   * Start the thread that runs the writeAll method
   */
  public void startThread(){
    // Any earlier thread is interrupted first so that writeThread refers only to the newest one.
    // The old thread is not waited for.
    stopThread();
    writeThread = new Thread(this, "Write All:"+getParent().getName());
    writeThread.start();
  }
  
  /**
   * Stop the thread that runs the writeAll method
   */
  public void stopThread(){
    if (writeThread != null)	{
      writeThread.interrupt();
	}
  }
  
  /**
   * Re-starts the the thread that runs the writeAll method, if arbitration is enabled
   */
  public void reStartThread(){
    if (getEnabled()) this.startThread();
  }

  /**
   * Run the writeAll method at the resend interval.
   */
  public void run(){
    // This value is captured once per thread. changed() restarts the thread when resendInterval
    // changes, so the new value is used.
    long interval = getResendInterval().getMillis();
    BOnyxxNetwork network = (BOnyxxNetwork)getParent();
    
    try{
    while (true){
      // If there are currently faults on a network (including network 
    	// reset - which is a "fault" state of the network), 
    	// do not write the point, and wait for the fault to clear.
      // also don't write when the network isn't running.
      if( !network.isDown() && !network.isFault() && !network.isFatalFault() ){
            writeAll();
      }
      
      // The interval counts from the end of a pass, so passes start the interval plus the pass
      // duration apart.
      Thread.sleep(interval);
    }}
    catch(InterruptedException iex)
    {
      // Exit gracefully when interrupted
    }
   
    catch(Exception e){
        // Any exception other than an interrupt ends the loop after logging, and the thread is not
        // restarted here.
        BOnyxxNetwork.LOG.error("Write All Failed.",e);
    }
  }
  
  private Thread writeThread = null;
  
}
