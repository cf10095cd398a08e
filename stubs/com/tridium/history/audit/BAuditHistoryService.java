// Stand-in for the Niagara framework's BAuditHistoryService: logs and keeps each audit event.
package com.tridium.history.audit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.baja.log.Log;
import javax.baja.security.AuditEvent;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAuditHistoryService
  extends BAbstractService
{
  public static final Type TYPE = Sys.loadType(BAuditHistoryService.class);

  /**
   * Events stay in memory here; Niagara's service writes them to audit history.
   */
  public void audit(AuditEvent e)
  {
    Log.getLog("history").trace("Audit " + e.operation + " " + e.target);
    events.add(e);
  }

  public final List<AuditEvent> events = new CopyOnWriteArrayList<>();
}
