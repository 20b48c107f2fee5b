// Stand-in for the Niagara framework: a thread that polls each subscribed pollable at the rate of its poll frequency.
package com.tridium.ndriver.poll;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;

public class BNPollScheduler
  extends BComponent
{
  public static final Property fastRate = newProperty(0, BRelTime.make(1000), null);
  public static final Property normalRate = newProperty(0, BRelTime.make(5000), null);
  public static final Property slowRate = newProperty(0, BRelTime.make(30000), null);

  public void subscribe(BINPollable p)
  {
    synchronized (due) { due.put(p, 0L); }
  }

  public void unsubscribe(BINPollable p)
  {
    synchronized (due) { due.remove(p); }
  }

  public void setPollEnabled(boolean on) { pollEnabled = on; }

  public void started() throws Exception
  {
    super.started();
    thread = new Thread(this::loop, "PollScheduler:" + getParent().getName());
    thread.setDaemon(true);
    thread.start();
  }

  /** Ends the thread, so that a restart runs one again, not two. */
  public void stopped() throws Exception
  {
    super.stopped();
    thread.interrupt();
  }

  private long rate(BPollFrequency f)
  {
    Property p = f == BPollFrequency.fast ? fastRate : f == BPollFrequency.slow ? slowRate : normalRate;
    return ((BRelTime)get(p)).getMillis();
  }

  private void loop()
  {
    while (isRunning() && thread == Thread.currentThread())
    {
      long now = System.currentTimeMillis();
      BINPollable[] all;
      synchronized (due) { all = due.keySet().toArray(new BINPollable[0]); }
      for (BINPollable p : all)
      {
        Long next;
        synchronized (due) { next = due.get(p); }
        if (!pollEnabled || next == null || next > now) continue;
        synchronized (due) { if (due.containsKey(p)) due.put(p, now + rate(p.getPollFrequency())); }
        try
        {
          p.doPoll();
        }
        catch (Throwable e)
        {
          LOG.error("Poll failed", e);
        }
      }
      try
      {
        Thread.sleep(50);
      }
      catch (InterruptedException e)
      {
        return;
      }
    }
  }

  private static final Log LOG = Log.getLog("ndriver.poll");
  private final Map<BINPollable, Long> due = new LinkedHashMap<>();
  private volatile boolean pollEnabled = true;
  private volatile Thread thread;
}
