// Stand-in for the Niagara framework: walks the rows of a table.
package javax.baja.collection;

public interface TableCursor
{
  boolean next();

  Object get();
}
