// Stand-in for the Niagara framework's Cursor: steps through a result.
package javax.baja.sys;

public interface Cursor
{
  boolean next();
  Object get();
}
