// Stand-in for the Niagara framework's BAlarmService: stores each new alarm and fires it on its alarm class.
package javax.baja.alarm;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAlarmService
  extends BAbstractService
{
  public static final Type TYPE = Sys.loadType(BAlarmService.class);

  public BAlarmDatabase getAlarmDb() { return db; }

  /** Append a new alarm to the database and fire the alarm topic of the class that it names. */
  public void routeAlarm(BAlarmRecord record)
  {
    try (AlarmDbConnection conn = db.getDbConnection(null))
    {
      conn.append(record);
    }
    ((BAlarmClass)get(record.getString(BAlarmRecord.alarmClass))).fire(BAlarmClass.alarm, record);
  }

  private final BAlarmDatabase db = new BAlarmDatabase();
}
