// Stand-in for the Niagara framework's BString: an immutable string value.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BString
  extends BSimple
  implements BIDataValue
{
  public static final BString DEFAULT = new BString("");
  public static BString make(String s) { return new BString(s); }
  private BString(String s) { this.s = s; }
  public String getString() { return s; }
  public String toString() { return s; }
  private final String s;
}
