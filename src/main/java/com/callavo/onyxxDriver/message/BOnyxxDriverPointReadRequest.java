/*
 * Wraps a proxy extension in a request whose run() makes the extension read its file, and READ
 * builds one and runs it at once on the caller's thread. Equality and hashing follow the identity
 * of the wrapped extension, so two requests for the same extension count as duplicates when
 * coalescing.
 */
package com.callavo.onyxxDriver.message;

import com.callavo.onyxxDriver.point.BOnyxxProxyExt;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.ICoalesceable;

/**
 * Request to read an Onyxx extension point.
 */
@NiagaraType
public class BOnyxxDriverPointReadRequest
  extends BObject
  implements Runnable, ICoalesceable
{
  @Override

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnyxxDriverPointReadRequest.class);

////////////////////////////////////////////////////////////////
// Public Methods
////////////////////////////////////////////////////////////////

  public static void READ(BOnyxxProxyExt ext)
  {
    // A null extension throws NullPointerException here, because the constructor calls its
    // hashCode.
    BOnyxxDriverPointReadRequest req = new BOnyxxDriverPointReadRequest(ext);
    req.run();
  }

////////////////////////////////////////////////////////////////
// ICoalesceable
////////////////////////////////////////////////////////////////

  public int hashCode() { return hashCode; }

  public boolean equals(Object object)
  {
    if (object instanceof BOnyxxDriverPointReadRequest)
    {
      BOnyxxDriverPointReadRequest o = (BOnyxxDriverPointReadRequest)object;
      // Reference comparison: requests for two distinct extensions never match, even if those
      // extensions compare equal.
      return ext == o.ext;
    }
    return false;
  }

  /**
   * Keeps the request passed in and drops this one; both target the same extension, so either does
   * the same work.
   */
  public ICoalesceable coalesce(ICoalesceable c) { return c; }

  /**
   * The request is its own key, so key matching falls back on equals and hashCode above.
   */
  public Object getCoalesceKey() { return this; }

////////////////////////////////////////////////////////////////
// Runnable
////////////////////////////////////////////////////////////////

  public void run()
  {
      ext.readFile();
  }

////////////////////////////////////////////////////////////////
// Private Methods
////////////////////////////////////////////////////////////////

  private BOnyxxDriverPointReadRequest(BOnyxxProxyExt ext)
  {
    this.ext = ext;
    // Cached once so the hash stays fixed for the request's lifetime; matching requests wrap the
    // same extension and so hold the same value.
    this.hashCode = ext.hashCode();
  }
  
  private int hashCode;
  private BOnyxxProxyExt ext;
}
