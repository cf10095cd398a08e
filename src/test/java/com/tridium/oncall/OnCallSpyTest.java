/*
 * Checks the HTML the spy pages of a list and of a recipient write for open alarms: a row per
 * alarm with the recipient or list, the contact, the priority and the time left before escalation,
 * which reads Expired once the delay has passed. Writing the pages must also close every alarm
 * database cursor they open.
 */
package com.tridium.oncall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;

import org.junit.jupiter.api.Test;

class OnCallSpyTest
  extends OnCallTestSupport
{
  @Test
  void spyPagesShowTheOpenAlarms() throws Exception
  {
    startWithDay();
    route();

    String page = spy(day);
    assertTrue(page.contains("<tr><td>OnCallRecipient</td><td>alice_EmailRecipient</td><td>1</td>"), page);
    // The time left is written as an ISO-8601 duration, here 29 whole minutes just after routing.
    assertTrue(page.contains("<td>PT29M"), page);
    assertFalse(page.contains("Expired"), page);

    recipient.setEscalationDelay(BRelTime.make(-1));
    assertTrue(spy(day).contains("<td>Expired</td><td>Expired</td><td>Expired</td>"));
    // The recipient's page lists the same alarm from the other side, by list instead of by
    // recipient.
    assertTrue(spy(recipient).contains("<tr><td>Day</td><td>alice_EmailRecipient</td><td>1</td>"));
    assertEquals(0, alarms.getAlarmDb().openCursors.get());
  }

  /**
   * The try closes the writer before its text is read.
   */
  private static String spy(BComponent c) throws Exception
  {
    StringWriter page = new StringWriter();
    try (SpyWriter out = new SpyWriter(page))
    {
      c.spy(out);
    }
    return page.toString();
  }
}
