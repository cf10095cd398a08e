// Stand-in for the Niagara framework's BStatusValue: a value with its status.
package javax.baja.status;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BStatusValue
  extends BStruct
  implements BIStatus
{
  public static final Property status = newProperty(0, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public boolean isNull() { return getStatus().isNull(); }
}
