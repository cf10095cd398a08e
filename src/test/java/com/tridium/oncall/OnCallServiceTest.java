/*
 * Checks what starting the station does to the on-call service: it becomes the instance
 * getInstance returns, links the user service's userEvent to itself, numbers the lists from 1 in
 * the order they were added, and gives each recipient's schedule a range of those ordinals and
 * names.
 */
package com.tridium.oncall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.baja.schedule.BEnumSchedule;

import org.junit.jupiter.api.Test;

class OnCallServiceTest
  extends OnCallTestSupport
{
  @Test
  void startingTheStationStartsTheService()
  {
    BOnCallList night = addList("Night");
    station.start();

    assertSame(service, BOnCallService.getInstance());
    assertSame(users, service.getLinks(BOnCallService.userEvent)[0].getSourceComponent());
    assertEquals(1, day.getOrdinal());
    assertEquals(2, night.getOrdinal());
    assertEquals("{range={1=Day, 2=Night}}", recipient.getOnCallListSchedule().get(BEnumSchedule.facets).toString());
  }
}
