// Stand-in for the Niagara framework's BStationRecipient: stands for a remote station; logs and keeps each record it gets.
package com.tridium.alarm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.log.Log;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStationRecipient
  extends BAlarmRecipient
{
  public static final Type TYPE = Sys.loadType(BStationRecipient.class);

  public void handleAlarm(BAlarmRecord record)
  {
    Log.getLog("alarm").trace("Station got " + record.getUuid());
    records.add(record);
  }

  public final List<BAlarmRecord> records = new CopyOnWriteArrayList<>();
}
