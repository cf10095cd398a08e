// Stand-in for the Niagara framework's Knob: a link seen from its source.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public final class Knob
{
  Knob(BLink link, BComponent target)
  {
    this.link = link;
    this.target = target;
  }
  public BOrd getTargetOrd() { return target.getHandleOrd(); }
  public BComponent getTargetComponent() { return target; }
  final BLink link;
  private final BComponent target;
}
