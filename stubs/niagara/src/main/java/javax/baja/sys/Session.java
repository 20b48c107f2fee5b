// Stand-in for the Niagara framework: the session a component is reached through.
package javax.baja.sys;

public final class Session
{
  static final Session LOCAL = new Session();

  /** The station runs locally here, so its session context is the plain one. */
  public Context getSessionContext() { return Context.NULL; }
}
