// Stand-in for the Niagara framework's BInteger: an immutable int value.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BInteger
  extends BSimple
  implements BIDataValue
{
  public static final BInteger DEFAULT = new BInteger(0);
  public static BInteger make(int i) { return new BInteger(i); }
  private BInteger(int i) { this.i = i; }
  public int getInt() { return i; }
  public String encodeToString() { return String.valueOf(i); }
  public String toString() { return encodeToString(); }
  private final int i;
}
