// Stand-in for the Niagara framework's AlarmUtil: the query of the open alarms of a recipient's alarm classes.
package com.tridium.alarm;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmService;
import javax.baja.sys.BLink;

public final class AlarmUtil
{
  public static AlarmUtil make(BAlarmService service) { return new AlarmUtil(); }

  public String getInitialAlarmQuery(BAlarmRecipient recipient)
  {
    StringBuilder classes = new StringBuilder();
    for (BLink link : recipient.getLinks(BAlarmRecipient.routeAlarm))
      if (link.getSourceComponent() instanceof BAlarmClass)
        classes.append(classes.length() == 0 ? "" : " or ").append("alarmClass = '").append(link.getSourceComponent().getName()).append("'");
    return "alarm:|bql:select from openAlarms where (" + (classes.length() == 0 ? "false" : classes) + ")";
  }
}
