/*
 * Checks how each on-call recipient's schedule picks its active list. Switching a schedule moves
 * open alarms to the new list and its users, a list stays active while any recipient's schedule
 * still selects it, and an empty schedule routes nothing. Adding, renaming and removing lists keep
 * each schedule's enum range and entries in step.
 */
package com.tridium.oncall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tridium.oncall.example.OnCallExample;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.schedule.BEnumSchedule;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BTime;

import org.junit.jupiter.api.Test;

class OnCallScheduleTest
  extends OnCallTestSupport
{
  @Test
  void scheduleActivatesAndSwitchesLists() throws Exception
  {
    // Night takes ordinal 2 with carol at priority 1; the pager is a second on-call recipient with
    // no alarm class linked to it.
    BOnCallList night = addList("Night");
    OnCallExample.addContact(night, addUser("carol", "carol@example.com"), email, 1);
    BOnCallRecipient pager = new BOnCallRecipient();
    alarms.add("Pager", pager);
    startWithDay();
    OnCallExample.activate(pager.getOnCallListSchedule(), day);
    OnCallExample.waitFor(() -> pager.getOnCallList().equals("Day"));
    // Fire is linked only to OnCallRecipient, so the alarm goes to alice, Day's priority 1.
    BAlarmRecord alarm = route();
    assertEquals("alice", alarm.getAlarmData().gets("OnCallUser", null));

    // Day stays active while the pager's schedule still selects it
    OnCallExample.activate(recipient.getOnCallListSchedule(), night);
    // The switch to Night rewrites the open alarm in the database, so it is read back before its
    // list and user are checked.
    OnCallExample.waitFor(() -> recipient.getOnCallList().equals("Night"));
    drain();
    assertTrue(night.getActive());
    assertTrue(day.getActive());
    alarm = OnCallExample.read(alarm);
    assertEquals("Night", alarm.getAlarmData().gets("OnCallList", null));
    assertEquals("carol", alarm.getAlarmData().gets("OnCallUser", null));

    // Once the pager also selects Night, no schedule selects Day, so Day goes inactive.
    OnCallExample.activate(pager.getOnCallListSchedule(), night);
    OnCallExample.waitFor(() -> pager.getOnCallList().equals("Night"));
    drain();
    assertFalse(day.getActive());

    // no list scheduled: nothing is routed
    recipient.getOnCallListSchedule().set(BEnumSchedule.schedule, new BComponent(), null);
    OnCallExample.waitFor(() -> recipient.getOnCallList().isEmpty());
    int sent = email.sent.size();
    assertNull(route().getAlarmData().get("OnCallList"));
    assertEquals(sent, email.sent.size());
  }

  @Test
  void listsAddedRenamedAndRemovedUpdateTheSchedules() throws Exception
  {
    BOnCallList night = addList("Night");
    station.start();
    BOnCallSchedule schedule = recipient.getOnCallListSchedule();
    BComponent entries = new BComponent();
    entries.add("night", entry(2));
    entries.add("day", entry(1));
    // With two all-day entries the recipient takes Night, the entry added first.
    schedule.set(BEnumSchedule.schedule, entries, null);
    OnCallExample.waitFor(() -> recipient.getOnCallList().equals("Night"));

    // A new list takes the next ordinal, 3, and is added to the range; renaming it changes only
    // its name there.
    BOnCallList evening = addList("Evening");
    assertEquals(3, evening.getOrdinal());
    assertEquals("{range={1=Day, 2=Night, 3=Evening}}", schedule.get(BEnumSchedule.facets).toString());
    service.rename(evening.getPropertyInParent(), "Late");
    assertEquals("{range={1=Day, 2=Night, 3=Late}}", schedule.get(BEnumSchedule.facets).toString());

    // Removing Night drops its entry, keeping the same day entry object, takes ordinal 2 out of
    // the range without renumbering the rest, and leaves the recipient with no list.
    service.remove(night);
    OnCallExample.waitFor(() -> recipient.getOnCallList().isEmpty());
    assertEquals(1, entries.getChildren(BTimeSchedule.class).length);
    assertEquals(entries.get("day"), entries.getChildren(BTimeSchedule.class)[0]);
    assertEquals("{range={1=Day, 3=Late}}", schedule.get(BEnumSchedule.facets).toString());
  }

  /**
   * An all-day entry whose value selects the list with this ordinal.
   */
  private static BTimeSchedule entry(int ordinal)
  {
    return new BTimeSchedule(BTime.MIDNIGHT, BTime.MIDNIGHT, new BStatusEnum(BDynamicEnum.make(ordinal)));
  }
}
