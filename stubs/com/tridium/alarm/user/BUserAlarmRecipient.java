// Stand-in for an e-mail alarm recipient: logs and keeps each alarm it gets with the user's name and e-mail.
package com.tridium.alarm.user;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.user.BUser;

public class BUserAlarmRecipient
  extends BComponent
  implements BIUserAlarmRecipient
{
  public void handleAlarmForUser(BUser user, BAlarmRecord record)
  {
    String line = user.getName() + " <" + user.getEmail() + ">: " + record.getUuid();
    Log.getLog("alarm").trace("Sent " + line);
    sent.add(line);
  }

  public final List<String> sent = new CopyOnWriteArrayList<>();
}
