// Stand-in for the Niagara framework's BAlarmRecord: one alarm, with its class, source, states and alarm data.
package javax.baja.alarm;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.util.BUuid;

public class BAlarmRecord
  extends BStruct
{
  public static final Property uuid = newProperty(0, BUuid.make(), null);
  public static final Property alarmClass = newProperty(0, "", null);
  public static final Property source = newProperty(0, BOrd.NULL, null);
  /**
   * A plain string here, and ackState a boolean; Niagara keeps these as BSourceState and BAckState
   * enums.
   */
  public static final Property sourceState = newProperty(0, "", null);
  public static final Property ackState = newProperty(0, false, null);
  public static final Property alarmData = newProperty(0, BFacets.DEFAULT, null);
  public static final Property lastUpdate = newProperty(0, BAbsTime.NULL, null);

  public BAlarmRecord() { set(uuid, BUuid.make(), null); }

  public BUuid getUuid() { return (BUuid)get(uuid); }
  public BOrd getSource() { return (BOrd)get(source); }
  public String getSourceState() { return getString(sourceState); }
  public boolean isAcknowledged() { return getBoolean(ackState); }
  public BFacets getAlarmData() { return (BFacets)get(alarmData); }
  public void setAlarmData(BFacets v) { set(alarmData, v, null); }
  public void setLastUpdate(BAbsTime v) { set(lastUpdate, v, null); }
}
