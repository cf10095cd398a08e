// Stand-in for the Niagara framework's BLink: a link from a source slot into a slot of its parent, the target.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public final class BLink
  extends BStruct
{
  public static final Type TYPE = Sys.loadType(BLink.class);

  BLink(BComponent source, String sourceSlot, String targetSlot)
  {
    this.source = source;
    this.sourceSlot = sourceSlot;
    this.targetSlot = targetSlot;
  }

  public BOrd getSourceOrd() { return source.getHandleOrd(); }
  public BComponent getSourceComponent() { return source; }
  public String getSourceSlotName() { return sourceSlot; }
  public String getTargetSlotName() { return targetSlot; }

  void unlink()
  {
    synchronized (source)
    {
      source.knobs.removeIf(k -> k.link == this);
    }
  }

  private final BComponent source;
  private final String sourceSlot;
  private final String targetSlot;
}
