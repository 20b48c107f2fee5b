// Stand-in for the Niagara framework: a table, such as the result of a BQL query.
package javax.baja.collection;

public interface BITable
{
  TableCursor cursor();
}
