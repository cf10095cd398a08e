// Stand-in for the Niagara framework's BIUserAlarmRecipient: delivers an alarm to a user.
package com.tridium.alarm.user;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.user.BUser;

public interface BIUserAlarmRecipient
{
  void handleAlarmForUser(BUser user, BAlarmRecord record);
}
