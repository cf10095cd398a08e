// Stand-in for the Niagara framework's Type: a class's type name and its frozen slots.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class Type
{
  Type(Class<?> cls, String name)
  {
    this.cls = cls;
    this.name = name;
  }

  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }
  public Class getTypeClass() { return cls; }
  public String toString() { return name; }

  /** The static Property, Action and Topic fields of the class and its superclasses, named after the fields. */
  synchronized List<Slot> getSlots()
  {
    if (slots == null)
    {
      slots = new ArrayList<>();
      List<Class<?>> chain = new ArrayList<>();
      for (Class<?> c = cls; c != Object.class; c = c.getSuperclass())
        chain.add(0, c);
      try
      {
        for (Class<?> c : chain)
          for (Field f : c.getDeclaredFields())
            if (Modifier.isStatic(f.getModifiers()) && Slot.class.isAssignableFrom(f.getType()))
            {
              f.setAccessible(true);
              Slot s = (Slot)f.get(null);
              if (s.name == null)
                s.name = f.getName();
              slots.add(s);
            }
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e);
      }
    }
    return slots;
  }

  private final Class<?> cls;
  private final String name;
  private List<Slot> slots;
}
