/*
 * Checks how the on-call recipient routes Fire alarms through Day: the facets it writes into the
 * stored alarm, delivery to each contact of the first priority and to the console, the escalation
 * audit, escalation of unacknowledged alarms to the next priority, and the cases where nothing is
 * routed. The setup gives Day two contacts at priority 1 and one at 2, one of them with an empty
 * e-mail, and turns on escalation auditing before any test starts the station.
 */
package com.tridium.oncall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tridium.history.audit.BAuditHistoryService;
import com.tridium.oncall.example.OnCallExample;

import java.util.List;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.security.AuditEvent;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.user.BUser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Day holds alice and bob (no e-mail) at priority 1 and carol at priority 2.
 */
class OnCallRoutingTest
  extends OnCallTestSupport
{
  @BeforeEach
  void contacts()
  {
    bob.setString(BUser.email, "", null);
    ((BOnCallContact)day.get("bob_EmailRecipient")).setPriority(1);
    OnCallExample.addContact(day, addUser("carol", "carol@example.com"), email, 2);
    // With this set, routing to the first priority counts as an escalation and writes one audit
    // event.
    service.setAuditAlarmEscalation(true);
  }

  @Test
  void routesToTheFirstPriority() throws Exception
  {
    startWithDay();
    BAlarmRecord record = route();

    BFacets data = record.getAlarmData();
    assertEquals("OnCallRecipient", data.gets("OnCallRecipient", null));
    assertEquals("Day", data.gets("OnCallList", null));
    assertNotNull(data.get("OnCallStartTime"));
    // All contacts of the first priority are listed, joined with a comma and a space in list
    // order.
    assertEquals("alice, bob", data.gets("OnCallUser", null));
    assertEquals("alice_EmailRecipient, bob_EmailRecipient", data.gets("OnCallContact", null));
    assertEquals(1, data.geti("OnCallListPriority", -1));
    assertTrue(((BAbsTime)record.get(BAlarmRecord.lastUpdate)).isAfter(BAbsTime.NULL));

    // Bob is sent the alarm even with an empty e-mail, which shows as "bob <>".
    assertEquals(List.of("alice <alice@example.com>: " + record.getUuid(), "bob <>: " + record.getUuid()), email.sent);
    assertTrue(console.records.stream().anyMatch(r -> r.getAlarmData().gets("OnCallList", "").equals("Day")));

    List<AuditEvent> audits = ((BAuditHistoryService)OnCallExample.get(station, "AuditHistoryService")).events;
    // The one audit event names the alarm's uuid, with the priority reached, 1, as its new value.
    assertEquals(1, audits.size());
    assertEquals("Escalated", audits.get(0).operation);
    assertEquals(record.getUuid().encodeToString(), audits.get(0).target);
    assertEquals("1", audits.get(0).newValue);
  }

  @Test
  void escalatesUnacknowledgedAlarms() throws Exception
  {
    startWithDay();
    BAlarmRecord escalated = route();
    // Three alarms are routed at priority 1; in the database one is then acknowledged and one
    // given another list, Night, before the check runs.
    BAlarmRecord acked = route();
    BAlarmRecord moved = route();
    try (AlarmDbConnection conn = alarms.getAlarmDb().getDbConnection(null))
    {
      acked.setBoolean(BAlarmRecord.ackState, true, null);
      conn.update(acked);
      moved.setAlarmData(BFacets.make(moved.getAlarmData(), BFacets.make("OnCallList", BString.make("Night"))));
      conn.update(moved);
    }
    // A negative delay makes every open alarm overdue at once, so checkEscalation acts without
    // waiting; drain then waits for the worker.
    recipient.setEscalationDelay(BRelTime.make(-1));
    recipient.checkEscalation();
    drain();

    // Only the unacknowledged alarm still on Day moves to priority 2 and carol; the acknowledged
    // one stays at 1, and the one set to Night also stays at 1 but is written back to Day.
    assertEquals(2, OnCallExample.read(escalated).getAlarmData().geti("OnCallListPriority", -1));
    assertEquals("carol", OnCallExample.read(escalated).getAlarmData().gets("OnCallUser", null));
    assertEquals(1, OnCallExample.read(acked).getAlarmData().geti("OnCallListPriority", -1));
    assertEquals(1, OnCallExample.read(moved).getAlarmData().geti("OnCallListPriority", -1));
    assertEquals("Day", OnCallExample.read(moved).getAlarmData().gets("OnCallList", null));
    // Carol gets exactly one e-mail, the one for the escalated alarm.
    assertEquals(List.of("carol <carol@example.com>: " + escalated.getUuid()),
      email.sent.stream().filter(line -> line.startsWith("carol")).toList());
    // Every alarm database cursor the check opened has been closed again.
    assertEquals(0, alarms.getAlarmDb().openCursors.get());
  }

  @Test
  void routesNothingWhenDisabledAcknowledgedOrInactive() throws Exception
  {
    startWithDay();
    // A disabled recipient writes no OnCallList into the alarm.
    recipient.setEnabled(new BStatusBoolean(false));
    assertNull(route().getAlarmData().get("OnCallList"));
    recipient.setEnabled(new BStatusBoolean(true));

    // An alarm that is already acknowledged when routed gets no on-call facets either.
    BAlarmRecord acked = OnCallExample.newAlarm("Fire");
    acked.setBoolean(BAlarmRecord.ackState, true, null);
    alarms.routeAlarm(acked);
    drain();
    assertNull(OnCallExample.read(acked).getAlarmData().get("OnCallList"));

    // An inactive list routes nothing; over all three cases no e-mail goes out, while the console,
    // fed by Fire directly, still gets the alarms.
    day.setActive(false);
    assertNull(route().getAlarmData().get("OnCallList"));
    assertTrue(email.sent.isEmpty());
    assertFalse(console.records.isEmpty());
  }
}
