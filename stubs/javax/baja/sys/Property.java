// Stand-in for the Niagara framework's Property: a slot holding a value, frozen (static) or dynamic.
package javax.baja.sys;

public final class Property
  extends Slot
{
  Property(String name, int flags, BValue def, boolean frozen)
  {
    super(name, flags);
    this.def = def;
    this.frozen = frozen;
  }
  public Type getType() { return def.getType(); }
  final BValue def;
  final boolean frozen;
}
