// Stand-in for the Niagara framework: the unchecked Baja exception.
package javax.baja.sys;

public class BajaRuntimeException
  extends RuntimeException
{
  public BajaRuntimeException()
  {
  }

  public BajaRuntimeException(String msg)
  {
    super(msg);
  }

  public BajaRuntimeException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
