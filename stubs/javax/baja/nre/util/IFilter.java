// Stand-in for the Niagara framework's IFilter: accepts or refuses an object.
package javax.baja.nre.util;

public interface IFilter
{
  boolean accept(Object o);
}
