// Stand-in for the Niagara framework: a simple number, readable as any number kind.
package javax.baja.sys;

public abstract class BNumber
  extends BValue
{
  public abstract double getDouble();

  public long getLong() { return (long)getDouble(); }
}
