// Stand-in for the Niagara framework's BEnum: an enumerated value with an ordinal and a tag.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public abstract class BEnum
  extends BSimple
  implements BIDataValue
{
  public abstract int getOrdinal();
  public abstract String getTag();
  public String toString() { return getTag(); }
}
