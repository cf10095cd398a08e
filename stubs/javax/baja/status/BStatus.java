// Stand-in for the Niagara framework's BStatus: status bits (fault, disabled, null); ok when none is set.
package javax.baja.status;

import javax.baja.sys.BSimple;

public final class BStatus
  extends BSimple
{
  /**
   * Only fault, disabled and null exist here; Niagara's BStatus also has down, alarm, stale,
   * overridden and unackedAlarm bits.
   */
  public static final BStatus ok = new BStatus(0);
  public static final BStatus fault = new BStatus(1);
  public static final BStatus nullStatus = new BStatus(4);

  public static BStatus makeFault(BStatus s, boolean on) { return make(s, 1, on); }
  public static BStatus makeDisabled(BStatus s, boolean on) { return make(s, 2, on); }
  private static BStatus make(BStatus s, int bit, boolean on) { return new BStatus(on ? s.bits | bit : s.bits & ~bit); }
  private BStatus(int bits) { this.bits = bits; }

  public boolean isOk() { return bits == 0; }
  public boolean isFault() { return (bits & 1) != 0; }
  public boolean isDisabled() { return (bits & 2) != 0; }
  public boolean isNull() { return (bits & 4) != 0; }
  public String toString()
  {
    return isOk() ? "{ok}" : "{" + (isFault() ? "fault " : "") + (isDisabled() ? "disabled " : "") + (isNull() ? "null " : "") + "}";
  }

  private final int bits;
}
