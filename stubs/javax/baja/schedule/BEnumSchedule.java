// Stand-in for the Niagara framework's BEnumSchedule: out follows the value of the time schedule entry in effect.
package javax.baja.schedule;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/**
 * Here every BTimeSchedule child of schedule applies every day; the framework's BEnumSchedule is a
 * weekly schedule with day schedules and special events.
 */
public class BEnumSchedule
  extends BComponent
{
  public static final Property out = newProperty(0, nullOutput(), null);
  public static final Property facets = newProperty(0, BFacets.DEFAULT, null);
  public static final Property schedule = newProperty(0, new BComponent(), null);
  public static final Action updateOut = newAction(4, null);

  public BStatusEnum getOut() { return (BStatusEnum)get(out); }
  public void setFacets(BFacets v) { set(facets, v, null); }

  /** The effective value of the entry in effect at t, else a null status. */
  public BStatusValue getOutput(BAbsTime t)
  {
    for (Object e : getEntries())
      if (!t.isBefore(start(e, t)) && t.isBefore(finish(e, t)))
        return (BStatusValue)((BTimeSchedule)e).get(BTimeSchedule.effectiveValue).newCopy();
    return nullOutput();
  }

  /** The next start or finish of an entry after t, or null without entries. */
  public BAbsTime nextEvent(BAbsTime t)
  {
    BAbsTime next = null;
    for (Object e : getEntries())
      for (BAbsTime day : new BAbsTime[] { t, t.nextDay() })
        for (BAbsTime c : new BAbsTime[] { start(e, day), finish(e, day) })
          if (c.isAfter(t) && (next == null || c.isBefore(next)))
            next = c;
    return next;
  }

  public boolean isEffective(BAbsTime t) { return true; }

  public void started() throws Exception { doUpdateOut(); }

  public void stopped() throws Exception
  {
    if (ticket != null)
      ticket.cancel();
  }

  public void changed(Property p, Context cx)
  {
    if (p == schedule && isRunning())
      doUpdateOut();
  }

  /** Set out from the entry in effect now, and come back at the next event. */
  public void doUpdateOut()
  {
    BAbsTime now = BAbsTime.now();
    BStatusEnum o = (BStatusEnum)getOutput(now);
    BStatusEnum old = getOut();
    if (o.isNull() != old.isNull() || o.getEnum().getOrdinal() != old.getEnum().getOrdinal())
      set(out, o, null);
    if (ticket != null)
      ticket.cancel();
    BAbsTime next = nextEvent(now);
    ticket = next == null ? null : Clock.schedule(this, now.delta(next), updateOut, null);
  }

  private Object[] getEntries() { return ((BComponent)get(schedule)).getChildren(BTimeSchedule.class); }

  private static BAbsTime start(Object e, BAbsTime day) { return BAbsTime.make(day, (BTime)((BTimeSchedule)e).get(BTimeSchedule.start)); }

  private static BAbsTime finish(Object e, BAbsTime day)
  {
    BAbsTime f = BAbsTime.make(day, (BTime)((BTimeSchedule)e).get(BTimeSchedule.finish));
    return f.isAfter(start(e, day)) ? f : f.nextDay();
  }

  private static BStatusEnum nullOutput()
  {
    BStatusEnum o = new BStatusEnum();
    o.setStatus(BStatus.nullStatus);
    return o;
  }

  private Clock.Ticket ticket;
}
