// Stand-in for the Niagara framework's BComplex: a value made of frozen and dynamic property slots.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.baja.naming.SlotPath;

public abstract class BComplex
  extends BValue
{
  protected BComplex()
  {
    for (Slot s : getType().getSlots())
    {
      slots.add(s);
      if (s instanceof Property)
        put((Property)s, ((Property)s).def.newCopy());
    }
  }

  /**
   * The facets argument is ignored here, while the public newProperty keeps them on the slot.
   */
  public static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(null, flags, def, true); }
  public static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  public static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  public static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }

  public BValue newCopy()
  {
    try
    {
      BComplex copy = getClass().getDeclaredConstructor().newInstance();
      for (Slot s : slotList())
        if (s instanceof Property)
        {
          Property p = (Property)s;
          if (p.frozen)
            copy.put(p, get(p).newCopy());
          else
            copy.add(p.getName(), get(p).newCopy());
        }
      return copy;
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
  }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  public synchronized BValue get(Property p) { return values.get(p); }

  public BValue get(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Property ? get((Property)s) : null;
  }

  public void set(Property p, BValue v, Context cx)
  {
    BValue old;
    synchronized (this)
    {
      old = values.get(p);
      put(p, v);
    }
    if (old instanceof BComponent)
      ((BComponent)old).detach();
    if (v instanceof BComponent)
      ((BComponent)v).attach();
    if (this instanceof BComponent)
      ((BComponent)this).changed(p, cx);
  }

  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public String getString(Property p) { return get(p).toString(); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public synchronized int getFlags(Slot s)
  {
    Integer f = flags.get(s);
    return f == null ? s.flags : f;
  }

  public synchronized void setFlags(Slot s, int f) { flags.put(s, f); }

  /**
   * Add a dynamic property; a null name makes a unique one.
   */
  public Property add(String name, BValue v)
  {
    if (v instanceof BComponent && !((BComponent)v).isParentLegal((BComponent)this))
      throw new IllegalArgumentException("Illegal parent for " + v.getType());
    Property p;
    synchronized (this)
    {
      // A name that is already taken becomes the first free "_1", "_2" and so on, just as a null
      // name does; the public BComplex throws DuplicateSlotException for a taken name.
      for (int i = 1; name == null || getSlot(name) != null; i++)
        name = "_" + i;
      p = new Property(name, 0, v, false);
      slots.add(p);
      put(p, v);
    }
    if (v instanceof BComponent)
      ((BComponent)v).attach();
    if (this instanceof BComponent)
      ((BComponent)this).added(p, null);
    return p;
  }

////////////////////////////////////////////////////////////////
// Slots and tree
////////////////////////////////////////////////////////////////

  public synchronized Slot getSlot(String name)
  {
    for (Slot s : slots)
      if (s.getName().equals(name))
        return s;
    return null;
  }

  public synchronized Property[] getDynamicPropertiesArray()
  {
    List<Property> dyn = new ArrayList<>();
    for (Slot s : slots)
      if (s instanceof Property && !((Property)s).frozen)
        dyn.add((Property)s);
    return dyn.toArray(new Property[0]);
  }

  public String getName() { return prop == null ? null : prop.getName(); }
  public BComplex getParent() { return parent; }
  public Property getPropertyInParent() { return prop; }
  public String getDisplayName(Context cx) { return SlotPath.unescape(getName()); }
  public String toPathString() { return parent == null ? "" : parent.toPathString() + "/" + getName(); }

  synchronized List<Slot> slotList() { return new ArrayList<>(slots); }

  private void put(Property p, BValue v)
  {
    values.put(p, v);
    if (v instanceof BComplex)
    {
      ((BComplex)v).parent = this;
      ((BComplex)v).prop = p;
    }
  }

  final List<Slot> slots = new ArrayList<>();
  final Map<Property, BValue> values = new HashMap<>();
  private final Map<Slot, Integer> flags = new HashMap<>();
  private BComplex parent;
  private Property prop;
}
