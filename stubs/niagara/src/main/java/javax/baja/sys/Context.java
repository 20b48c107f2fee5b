// Stand-in for the Niagara framework: the context passed along a call.
package javax.baja.sys;

public interface Context
{
  Context NULL = new Context() { public String toString() { return "NULL"; } };

  /** Passed while persisted state is loaded: changed() handlers skip their side effects. */
  Context decoding = new Context() { public String toString() { return "decoding"; } };
}
