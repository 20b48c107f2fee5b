/*
 * Wraps a writable proxy point in a request whose run() makes it write its file, and WRITE creates
 * one and runs it immediately on the calling thread. It accepts any BIOnyxxWritable, not one
 * concrete extension class. Two requests are equal only when they wrap the same object, and
 * coalescing keeps the incoming request.
 */
package com.callavo.onyxxDriver.message;

import com.callavo.onyxxDriver.point.BIOnyxxWritable;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.ICoalesceable;

/**
 * Request to write a Onyxx extension point.
 */
@NiagaraType
public class BOnyxxDriverPointWriteRequest
  extends BObject
  implements Runnable, ICoalesceable
{

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxDriverPointWriteRequest.class);

////////////////////////////////////////////////////////////////
// Public Methods
////////////////////////////////////////////////////////////////

    public static void WRITE(BIOnyxxWritable ext)
    {
        BOnyxxDriverPointWriteRequest req = new BOnyxxDriverPointWriteRequest(ext);
        // Runs synchronously, so writeFile has finished before WRITE returns.
        req.run();
    }

    ////////////////////////////////////////////////////////////////
// ICoalesceable
////////////////////////////////////////////////////////////////

  public int hashCode() { return hashCode; }

  public boolean equals(Object object)
  {
    if (object instanceof BOnyxxDriverPointWriteRequest)
    {
      BOnyxxDriverPointWriteRequest o = (BOnyxxDriverPointWriteRequest)object;
      // Identity check on the wrapped writable, matching the hash taken from that same object.
      return ext == o.ext;
    }
    return false;
  }

  /**
   * The argument wins; the discarded request would have written the same point anyway.
   */
  public ICoalesceable coalesce(ICoalesceable c) { return c; }

  public Object getCoalesceKey() { return this; }

////////////////////////////////////////////////////////////////
// Runnable
////////////////////////////////////////////////////////////////

  public void run()
  {
      // The value written comes from the point's getStringValue when writeFile runs, not from when
      // the request was made.
      ext.writeFile();
  }

////////////////////////////////////////////////////////////////
// Private Methods
////////////////////////////////////////////////////////////////

  private BOnyxxDriverPointWriteRequest(BIOnyxxWritable ext) {
      // Runs before the field is assigned, so a null writable fails here and no request is built.
      hashCode = ext.hashCode();
      this.ext = ext;
  }
  
  private int hashCode;
  private BIOnyxxWritable ext;

}
