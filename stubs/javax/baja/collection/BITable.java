// Stand-in for the Niagara framework's BITable: the result of a query.
package javax.baja.collection;

public interface BITable
{
  TableCursor cursor();
}
