// Stand-in for the Niagara framework's BTimeSchedule: in effect every day from start to finish (finish 00:00 ends the day).
package javax.baja.schedule;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BTime;
import javax.baja.sys.Property;

public class BTimeSchedule
  extends BAbstractSchedule
{
  public static final Property start = newProperty(0, BTime.MIDNIGHT, null);
  public static final Property finish = newProperty(0, BTime.MIDNIGHT, null);

  public BTimeSchedule() {}

  public BTimeSchedule(BTime start, BTime finish, BStatusValue value)
  {
    set(BTimeSchedule.start, start, null);
    set(BTimeSchedule.finish, finish, null);
    set(effectiveValue, value, null);
  }
}
