// Stand-in for the Niagara framework: an object a queue may merge with an equal one.
package javax.baja.util;

public interface ICoalesceable
{
  Object getCoalesceKey();

  ICoalesceable coalesce(ICoalesceable c);
}
