// Stand-in for the Niagara framework: a job whose run(Context) runs on a thread of its own.
package javax.baja.job;

import javax.baja.sys.Context;

public abstract class BSimpleJob
  extends BJob
{
  public abstract void run(Context cx) throws Exception;

  public void doRun(Context cx)
  {
    setJobState(BJobState.running);
    thread = new Thread(() ->
    {
      try
      {
        run(cx);
        if (!isCanceled()) setProgress(100);
        setJobState(isCanceled() ? BJobState.canceled : BJobState.success);
      }
      catch (Throwable e)
      {
        log().failed("Job failed", e);
        setJobState(isCanceled() ? BJobState.canceled : BJobState.failed);
      }
    }, "Job:" + getType().getTypeName());
    thread.start();
  }

  public boolean isAlive() { return thread != null && thread.isAlive(); }

  private volatile Thread thread;
}
