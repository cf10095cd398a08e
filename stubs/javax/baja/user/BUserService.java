// Stand-in for the Niagara framework's BUserService: holds the users and fires userEvent when one is removed or its enabled changes.
package javax.baja.user;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

public class BUserService
  extends BAbstractService
{
  public static final Topic userEvent = newTopic(0);
  public static final Type TYPE = Sys.loadType(BUserService.class);

  public void removed(Property p, BValue oldValue, Context cx)
  {
    if (oldValue instanceof BUser)
      fire(userEvent, new BUserEvent(1, p.getName()));
  }
}
