// Stand-in for the Niagara framework: the service that keeps the station's jobs and starts them.
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BJobService
  extends BComponent
{
  public static BJobService getService() { return (BJobService)Sys.getService(TYPE); }

  public BOrd submit(BJob job, Context cx)
  {
    add(null, job);
    job.invoke(BJob.run, null, cx);
    return BOrd.make("station:|" + job.getSlotPath());
  }

  public static final Type TYPE = Sys.loadType(BJobService.class);
}
