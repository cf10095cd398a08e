// Stand-in for the Niagara framework's BUserEvent: what happened to which user (1 removed, 2 enabled changed).
package javax.baja.user;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BUserEvent
  extends BStruct
{
  public static final Property id = newProperty(0, 0, null);
  public static final Property userName = newProperty(0, "", null);

  public BUserEvent() {}

  public BUserEvent(int id, String userName)
  {
    setInt(BUserEvent.id, id, null);
    setString(BUserEvent.userName, userName, null);
  }

  public int getId() { return getInt(id); }
  public String getUserName() { return getString(userName); }
}
