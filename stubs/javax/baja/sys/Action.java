// Stand-in for the Niagara framework's Action: a slot invoked with an optional argument.
package javax.baja.sys;

public final class Action
  extends Slot
{
  Action(int flags, BValue def)
  {
    super(null, flags);
    this.def = def;
  }
  public BValue getParameterDefault() { return def; }
  private final BValue def;
}
