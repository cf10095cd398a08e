// Stand-in for the Niagara framework's BAbstractSchedule: a schedule with the value it gives while in effect.
package javax.baja.schedule;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public abstract class BAbstractSchedule
  extends BComponent
{
  public static final Property effectiveValue = newProperty(0, new BStatusValue(), null);
}
