// Stand-in for the Niagara framework's AlarmDbConnection: reads and stores copies of alarm records.
package javax.baja.alarm;

import javax.baja.util.BUuid;

public final class AlarmDbConnection
  implements AutoCloseable
{
  AlarmDbConnection(BAlarmDatabase db) { this.db = db; }

  public BAlarmRecord getRecord(BUuid uuid)
  {
    synchronized (db)
    {
      BAlarmRecord r = db.records.get(uuid);
      return r == null ? null : (BAlarmRecord)r.newCopy();
    }
  }

  public void update(BAlarmRecord record)
  {
    synchronized (db)
    {
      db.records.put(record.getUuid(), (BAlarmRecord)record.newCopy());
    }
  }

  public void append(BAlarmRecord record) { update(record); }

  public void close() {}

  private final BAlarmDatabase db;
}
