// Stand-in for the Niagara framework's BTime: a time of day.
package javax.baja.sys;

import java.time.LocalTime;

public final class BTime
  extends BSimple
{
  public static final BTime MIDNIGHT = make(0, 0, 0);
  public static BTime make(int hour, int minute, int second) { return new BTime(LocalTime.of(hour, minute, second)); }
  private BTime(LocalTime time) { this.time = time; }
  public String toString() { return time.toString(); }
  final LocalTime time;
}
