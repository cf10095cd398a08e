/*
 * Checks BOnCallService.createUserReport, which takes a component holding ord, start and end and
 * returns the user's name and one event per period in which a schedule makes a list holding that
 * user active. Each event names the recipient, the list, the user's enabled priorities in it, and
 * the period's start and end; an ord that is not a user is refused.
 */
package com.tridium.oncall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tridium.oncall.example.OnCallExample;
import com.tridium.oncall.util.BOnCallContactUserEventInfo;

import javax.baja.naming.BOrd;
import javax.baja.schedule.BEnumSchedule;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BTime;

import org.junit.jupiter.api.Test;

class OnCallReportTest
  extends OnCallTestSupport
{
  @Test
  void reportListsTheUsersPeriods() throws Exception
  {
    // Alice ends up in Day at priorities 1, 2 and a disabled 3, and in Night at 1; the disabled
    // contact is left out, so Day reports "1,2".
    BOnCallList night = addList("Night");
    OnCallExample.addContact(day, alice, email, 2);
    OnCallExample.addContact(day, alice, email, 3).setEnabled(false);
    OnCallExample.addContact(night, alice, email, 1);
    station.start();
    BComponent entries = new BComponent();
    // Ordinal 1 is Day and 2 is Night, by the order the lists were added; Day runs from 8 to 17
    // and Night from 17 to midnight.
    entries.add("day", new BTimeSchedule(time(8), time(17), new BStatusEnum(BDynamicEnum.make(1))));
    entries.add("night", new BTimeSchedule(time(17), BTime.MIDNIGHT, new BStatusEnum(BDynamicEnum.make(2))));
    recipient.getOnCallListSchedule().set(BEnumSchedule.schedule, entries, null);

    BAbsTime today = BAbsTime.make(BAbsTime.now(), BTime.MIDNIGHT);
    // With start now and end tomorrow at midnight, the report still holds four events: today's and
    // tomorrow's Day and Night periods.
    BComponent report = service.createUserReport(request(alice.getHandleOrd(), today.nextDay()));

    assertEquals("alice", report.get("userName").toString());
    BOnCallContactUserEventInfo[] events = (BOnCallContactUserEventInfo[])report.getChildren(BOnCallContactUserEventInfo.class);
    assertEquals(4, events.length);
    for (int i = 0; i < 4; i++)
    {
      // Events come by date, then by time: even indexes are Day and odd are Night, so events[3] is
      // Night from tomorrow at 17:00 to the following midnight.
      BAbsTime date = i < 2 ? today : today.nextDay();
      boolean isDay = i % 2 == 0;
      assertEquals("OnCallRecipient", events[i].getOnCallRecipient());
      assertEquals(isDay ? "Day" : "Night", events[i].getOnCallList());
      assertEquals(isDay ? "1,2" : "1", events[i].getPriority());
      assertEquals(BAbsTime.make(date, time(isDay ? 8 : 17)), events[i].getStart());
      assertEquals(isDay ? BAbsTime.make(date, time(17)) : date.nextDay(), events[i].getEnd());
    }
  }

  @Test
  void reportRefusesOtherComponents()
  {
    station.start();
    // The ord names the on-call recipient, so the service throws with that component's type in the
    // message.
    Exception e = assertThrows(RuntimeException.class,
      () -> service.createUserReport(request(recipient.getHandleOrd(), BAbsTime.now())));
    assertEquals("Unsupported export: onCall:OnCallRecipient", e.getMessage());
  }

  /**
   * Start is always now; only the ord and end change between the tests.
   */
  private static BComponent request(BOrd ord, BAbsTime end)
  {
    BComponent request = new BComponent();
    request.add("ord", ord);
    request.add("start", BAbsTime.now());
    request.add("end", end);
    return request;
  }

  private static BTime time(int hour)
  {
    return BTime.make(hour, 0, 0);
  }
}
