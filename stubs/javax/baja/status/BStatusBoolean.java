// Stand-in for the Niagara framework's BStatusBoolean: a boolean value with its status.
package javax.baja.status;

import javax.baja.sys.Property;

public class BStatusBoolean
  extends BStatusValue
{
  public static final Property value = newProperty(0, false, null);
  public BStatusBoolean() {}
  public BStatusBoolean(boolean v) { setBoolean(value, v, null); }
  public boolean getValue() { return getBoolean(value); }
}
