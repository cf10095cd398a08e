// Stand-in for the Niagara framework's alarm database: the alarm records in memory, by uuid.
package javax.baja.alarm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.util.BUuid;

public final class BAlarmDatabase
  extends BObject
{
  public AlarmDbConnection getDbConnection(Context cx) { return new AlarmDbConnection(this); }

  /** A copy of each record. */
  public synchronized List<BAlarmRecord> getRecords()
  {
    List<BAlarmRecord> copies = new ArrayList<>();
    for (BAlarmRecord r : records.values())
      copies.add((BAlarmRecord)r.newCopy());
    return copies;
  }

  /** The cursors over the records that are not closed yet. */
  public final AtomicInteger openCursors = new AtomicInteger();

  final Map<BUuid, BAlarmRecord> records = new LinkedHashMap<>();
}
