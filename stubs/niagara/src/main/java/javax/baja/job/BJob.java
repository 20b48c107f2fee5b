// Stand-in for the Niagara framework: a job, a component with a state, a progress and a log.
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public abstract class BJob
  extends BComponent
{
  public static final Property jobState = newProperty(Flags.READONLY, BJobState.unknown, null);
  public static final Property progress = newProperty(Flags.READONLY, 0, null);
  public static final Action run = newAction(Flags.HIDDEN, null);
  public static final Action cancel = newAction(0, null);

  public BJobState getJobState() { return (BJobState)get(jobState); }

  public void setJobState(BJobState s) { set(jobState, s, null); }

  public int getProgress() { return getInt(progress); }

  public void setProgress(int p) { setInt(progress, p, null); }

  public void progress(int p) { setProgress(p); }

  public JobLog log() { return log; }

  public boolean isCanceled() { return canceled; }

  public boolean isAlive() { return false; }

  /** Submit to the station's JobService, which keeps the job and runs it; the ord resolves to the job. */
  public BOrd submit(Context cx)
  {
    BJobService service = BJobService.getService();
    if (service != null) return service.submit(this, cx);
    invoke(run, null, cx);
    return getHandleOrd();
  }

  /** The handler of the run action; a simple job starts its thread here. */
  public void doRun(Context cx) {}

  public void doCancel(Context cx) {}

  /** Cancelling marks the job whatever its handler does; run() sees it through isCanceled(). */
  public BValue invoke(Action a, BValue arg, Context cx)
  {
    if (a.getName().equals("cancel"))
    {
      canceled = true;
      if (isAlive()) setJobState(BJobState.canceling);
    }
    return super.invoke(a, arg, cx);
  }

  private final JobLog log = new JobLog();
  private volatile boolean canceled;
}
