// Stand-in for the Niagara framework's Array: a growable list giving typed arrays of its contents.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class Array
{
  public Array(Class c) { this.c = c; }

  public void add(Object o) { list.add(o); }
  public void remove(Object o) { list.remove(o); }
  public ListIterator iterator() { return list.listIterator(); }
  public Object[] array() { return trim(); }
  public Object[] trim() { return list.toArray((Object[])java.lang.reflect.Array.newInstance(c, list.size())); }

  public Array copy() { return filter(o -> true); }

  public Array filter(IFilter f)
  {
    Array a = new Array(c);
    for (Object o : list)
      if (f.accept(o))
        a.add(o);
    return a;
  }

  public Array sort()
  {
    list.sort(null);
    return this;
  }

  private final Class c;
  private final List<Object> list = new ArrayList<>();
}
