// Stand-in for the Niagara framework: whether a proxy only reads or also writes.
package javax.baja.driver.point;

import javax.baja.sys.BFrozenEnum;

public final class BReadWriteMode
  extends BFrozenEnum
{
  public static final BReadWriteMode readonly = new BReadWriteMode(0);
  public static final BReadWriteMode readWrite = new BReadWriteMode(1);

  private BReadWriteMode(int ordinal) { super(ordinal); }
}
