// Stand-in for the Niagara framework's BRelTime: a duration in milliseconds.
package javax.baja.sys;

import java.time.Duration;

public final class BRelTime
  extends BSimple
{
  public static BRelTime make(long millis) { return new BRelTime(millis); }
  public static BRelTime makeMinutes(int minutes) { return make(minutes * 60000L); }
  private BRelTime(long millis) { this.millis = millis; }
  public long getMillis() { return millis; }
  public String toString() { return Duration.ofMillis(millis).toString(); }
  private final long millis;
}
