// Stand-in for the Niagara framework's BUser: a station user; a change of enabled is told to its UserService.
package javax.baja.user;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public class BUser
  extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public static final Property email = newProperty(0, "", null);

  public String getEmail() { return getString(email); }
  public BStatus getStatus() { return BStatus.makeDisabled(BStatus.ok, !getBoolean(enabled)); }

  public void changed(Property p, Context cx)
  {
    if (p == enabled && getParent() instanceof BUserService)
      ((BUserService)getParent()).fire(BUserService.userEvent, new BUserEvent(2, getName()));
  }
}
