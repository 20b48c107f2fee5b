// Stand-in for the Niagara framework: the proxy extension of a point that no driver serves.
package javax.baja.control.ext;

public class BNullProxyExt
  extends BAbstractProxyExt
{
}
