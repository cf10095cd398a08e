// Stand-in for the Niagara framework's BStatusEnum: an enum value with its status.
package javax.baja.status;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.Property;

public class BStatusEnum
  extends BStatusValue
{
  public static final Property value = newProperty(0, BDynamicEnum.make(0), null);
  public BStatusEnum() {}
  public BStatusEnum(BEnum v) { set(value, v, null); }
  public BEnum getValue() { return (BEnum)get(value); }
  public BEnum getEnum() { return getValue(); }
}
