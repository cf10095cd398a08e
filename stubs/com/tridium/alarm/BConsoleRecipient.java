// Stand-in for the Niagara framework's BConsoleRecipient: stands for the alarm console; logs and keeps each record it gets.
package com.tridium.alarm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.log.Log;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BConsoleRecipient
  extends BAlarmRecipient
{
  public static final Type TYPE = Sys.loadType(BConsoleRecipient.class);

  public void handleAlarm(BAlarmRecord record)
  {
    Log.getLog("alarm").trace("Console got " + record.getUuid());
    records.add(record);
  }

  public final List<BAlarmRecord> records = new CopyOnWriteArrayList<>();
}
