// Stand-in for the Niagara framework: an ord, resolved here for slot:, h: (handle) and bql: select parts.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrd
  extends BValue
{
  public static final BOrd NULL = new BOrd("null");

  public static BOrd make(String s)
  {
    return s == null || s.equals("null") || s.isEmpty() ? NULL : new BOrd(s);
  }

  private BOrd(String s) { this.s = s; }

  public BObject get() { return get(null); }

  public BObject get(BObject base) { return resolve(base).get(); }

  /** Resolve each part in turn: the station (or the base's tree) is where slot:/ and h: begin. */
  public OrdTarget resolve(BObject base)
  {
    if (this == NULL) throw new BajaRuntimeException("Cannot resolve the null ord");
    BObject current = base != null ? base : Sys.getStation();
    for (String part : s.split("\\|"))
    {
      part = part.trim();
      if (part.isEmpty() || part.equals("station:") || part.equals("local:")) continue;
      BComponent c = (BComponent)current;
      if (part.startsWith("slot:")) current = slot(c, part.substring(5));
      else if (part.startsWith("h:")) current = handle(root(c), part.substring(2));
      else if (part.startsWith("bql:")) current = bql(c, part.substring(4));
      else throw new BajaRuntimeException("Unsupported ord " + s);
      if (current == null) throw new BajaRuntimeException("Unresolved ord " + s);
    }
    return new OrdTarget(current);
  }

  private static BComponent root(BComponent c)
  {
    while (c.getParent() != null) c = c.getParent();
    return c;
  }

  private static BObject slot(BComponent c, String path)
  {
    BObject current = path.startsWith("/") ? root(c) : c;
    for (String name : path.split("/"))
    {
      if (name.isEmpty()) continue;
      if (!(current instanceof BComponent)) return null;
      current = ((BComponent)current).get(name);
    }
    return current;
  }

  private static BComponent handle(BComponent c, String h)
  {
    if (h.equals(c.getHandle())) return c;
    for (BComponent kid : c.getChildComponents())
    {
      BComponent found = handle(kid, h);
      if (found != null) return found;
    }
    return null;
  }

  /** "select ... from a:T, b:U": the components below c of any of those types; rows are the components. */
  private static BObject bql(BComponent c, String query)
  {
    // Only the from clause is read: the select list and any where clause are ignored, so every
    // component of a listed type is a row, whereas Niagara's BQL filters rows by the where clause
    // and returns the selected columns.
    String from = query.replaceFirst("(?i)^.*\\bfrom\\b", "").trim();
    List<Type> types = new ArrayList<>();
    for (String spec : from.split(",")) types.add(Sys.getType(spec.trim()));
    List<BComponent> rows = new ArrayList<>();
    select(c, types, rows);
    return new Table(rows);
  }

  private static void select(BComponent c, List<Type> types, List<BComponent> rows)
  {
    for (BComponent kid : c.getChildComponents())
    {
      for (Type t : types)
        if (kid.getType().is(t)) { rows.add(kid); break; }
      select(kid, types, rows);
    }
  }

  private static final class Table
    extends BObject
    implements BITable
  {
    Table(List<BComponent> rows) { this.rows = rows; }

    public TableCursor cursor()
    {
      return new TableCursor()
      {
        public boolean next() { return ++i < rows.size(); }
        public Object get() { return rows.get(i); }
        private int i = -1;
      };
    }

    private final List<BComponent> rows;
  }

  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }

  public int hashCode() { return s.hashCode(); }

  public String toString() { return s; }

  private final String s;
}
