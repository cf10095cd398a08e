// Stand-in for the Niagara framework's TableCursor: steps through the rows of a query's result.
package javax.baja.collection;

import java.util.Iterator;
import java.util.List;
import javax.baja.sys.Cursor;

public class TableCursor
  implements Cursor
{
  public TableCursor(List<?> rows) { this(rows, () -> {}); }

  /** release runs once, when the cursor is closed. */
  public TableCursor(List<?> rows, Runnable release)
  {
    this.rows = rows.iterator();
    this.release = release;
  }

  public boolean next()
  {
    row = rows.hasNext() ? rows.next() : null;
    return row != null;
  }

  public Object get() { return row; }

  /** Releases the result. */
  public void close()
  {
    if (rows == null)
      return;
    rows = null;
    row = null;
    release.run();
  }

  private Iterator<?> rows;
  private final Runnable release;
  private Object row;
}
