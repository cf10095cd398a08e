// Stand-in for the Niagara framework's BBoolean: the value of a boolean property.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BBoolean
  extends BSimple
  implements BIDataValue
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }
  private BBoolean(boolean b) { this.b = b; }
  public boolean getBoolean() { return b; }
  public String toString() { return String.valueOf(b); }
  private final boolean b;
}
