// Stand-in for the Niagara framework's Action: a slot invoked with an optional argument.
package javax.baja.sys;

public final class Action
  extends Slot
{
  Action(int flags) { super(null, flags); }
}
