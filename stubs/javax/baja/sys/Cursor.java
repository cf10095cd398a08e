// Stand-in for the Niagara framework's Cursor: steps through a result.
package javax.baja.sys;

public interface Cursor
  extends AutoCloseable
{
  boolean next();
  Object get();
  void close();
}
