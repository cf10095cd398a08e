// Stand-in for the Niagara framework's BAbsTime: an instant in milliseconds, shown in the default time zone.
package javax.baja.sys;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import javax.baja.data.BIDataValue;

public final class BAbsTime
  extends BSimple
  implements BIDataValue
{
  public static final BAbsTime NULL = new BAbsTime(0);
  public static BAbsTime now() { return new BAbsTime(System.currentTimeMillis()); }
  public static BAbsTime make(long millis) { return new BAbsTime(millis); }
  public static BAbsTime make(BAbsTime date, BTime time)
  {
    return make(date.zoned().toLocalDate().atTime(time.time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }
  private BAbsTime(long millis) { this.millis = millis; }

  public BAbsTime nextDay() { return make(zoned().plusDays(1).toInstant().toEpochMilli()); }
  public boolean isBefore(BAbsTime t) { return millis < t.millis; }
  public boolean isAfter(BAbsTime t) { return millis > t.millis; }
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }
  public BAbsTime add(BRelTime r) { return make(millis + r.getMillis()); }
  public BRelTime delta(BAbsTime to) { return BRelTime.make(to.millis - millis); }
  /**
   * The weekday comes back as a java.time.DayOfWeek and is worked out in the JVM's default zone,
   * whereas the public BAbsTime returns a BWeekday in its own time zone.
   */
  public DayOfWeek getWeekday() { return zoned().getDayOfWeek(); }
  public String toTimeString(Context cx) { return zoned().toLocalTime().withNano(0).toString(); }
  public String toString() { return zoned().toLocalDateTime().withNano(0).toString(); }

  private ZonedDateTime zoned() { return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()); }
  private final long millis;
}
