// Stand-in for the Niagara framework's TableCursor: steps through the rows of a query's result.
package javax.baja.collection;

import java.util.Iterator;
import java.util.List;
import javax.baja.sys.Cursor;

public class TableCursor
  implements Cursor
{
  public TableCursor(List<?> rows) { this.rows = rows.iterator(); }

  public boolean next()
  {
    row = rows.hasNext() ? rows.next() : null;
    return row != null;
  }

  public Object get() { return row; }

  private final Iterator<?> rows;
  private Object row;
}
