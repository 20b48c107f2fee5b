// Stand-in for the Niagara framework: a mark of objects to copy or move.
package javax.baja.space;

import javax.baja.sys.BObject;

public class Mark
{
  public Mark(BObject value) { this.values = new BObject[] { value }; }

  public BObject[] getValues() { return values; }

  private final BObject[] values;
}
