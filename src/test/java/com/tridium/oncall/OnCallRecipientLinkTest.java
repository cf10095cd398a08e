/*
 * Checks the links into an on-call recipient's routeAlarm: an alarm class may feed only one
 * on-call recipient, only alarm classes may be linked there, the recipient reports the consoles
 * that share its alarm classes, and removing its link clears the on-call facets from that class's
 * stored alarms.
 */
package com.tridium.oncall;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tridium.alarm.BConsoleRecipient;
import com.tridium.oncall.example.OnCallExample;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.user.BUserService;

import org.junit.jupiter.api.Test;

class OnCallRecipientLinkTest
  extends OnCallTestSupport
{
  @Test
  void routeAlarmTakesOneLinkFromEachAlarmClass()
  {
    BOnCallRecipient pager = new BOnCallRecipient();
    alarms.add("Pager", pager);
    BAlarmClass smoke = new BAlarmClass();
    alarms.add("Smoke", smoke);
    station.start();

    // Fire is already linked to OnCallRecipient by makeStation, so a second on-call recipient is
    // refused for it.
    Exception e = assertThrows(IllegalArgumentException.class,
      () -> pager.linkTo((BAlarmClass)alarms.get("Fire"), BAlarmClass.alarm, BAlarmRecipient.routeAlarm));
    assertEquals("An alarm class may be linked to only one On Call Recipient", e.getMessage());
    e = assertThrows(IllegalArgumentException.class,
      () -> pager.linkTo(users, BUserService.userEvent, BAlarmRecipient.routeAlarm));
    assertEquals("Only an alarm class may be linked to routeAlarm of an On Call Recipient", e.getMessage());

    // The console, now fed by Smoke as well as Fire, is the only console the pager reports, since
    // Smoke is the pager's one class.
    console.linkTo(smoke, BAlarmClass.alarm, BAlarmRecipient.routeAlarm);
    pager.linkTo(smoke, BAlarmClass.alarm, BAlarmRecipient.routeAlarm);
    assertArrayEquals(new BConsoleRecipient[] { console }, pager.getLinkedConsoleRecipients());
  }

  @Test
  void removingTheLinkClearsTheClassAlarms() throws Exception
  {
    startWithDay();
    BAlarmRecord alarm = route();
    assertEquals("Day", alarm.getAlarmData().gets("OnCallList", null));

    // Removes the recipient's only routeAlarm link, the one from Fire; the stored alarm is then
    // changed by the worker, so the test polls the database until OnCallList is empty, then
    // expects an empty OnCallUser and OnCallListPriority of -1.
    recipient.remove(recipient.getLinks(BAlarmRecipient.routeAlarm)[0].getPropertyInParent());
    OnCallExample.waitFor(() -> OnCallExample.read(alarm).getAlarmData().gets("OnCallList", null).isEmpty());
    assertEquals("", OnCallExample.read(alarm).getAlarmData().gets("OnCallUser", null));
    assertEquals(-1, OnCallExample.read(alarm).getAlarmData().geti("OnCallListPriority", 0));
  }
}
