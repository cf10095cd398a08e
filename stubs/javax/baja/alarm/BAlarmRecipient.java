// Stand-in for the Niagara framework's BAlarmRecipient: its routeAlarm action hands each alarm to handleAlarm.
package javax.baja.alarm;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;

public abstract class BAlarmRecipient
  extends BComponent
{
  public static final Action routeAlarm = newAction(0, new BAlarmRecord(), null);
  public void routeAlarm(BAlarmRecord record) { invoke(routeAlarm, record, null); }
  public void doRouteAlarm(BAlarmRecord record) { handleAlarm(record); }
  public abstract void handleAlarm(BAlarmRecord record);
}
