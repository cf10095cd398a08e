/*
 * Checks BOnCallContact on the example station: how a contact names itself from its user and alarm
 * recipient, the faults it and its list report when either ord is null or resolves to nothing, how
 * priority changes and rotation reorder the list's children, and how user removal and user
 * enabling reach the contact. Each test starts from the Day list that makeStation fills through
 * addContact, with alice at priority 1 and bob at priority 2.
 */
package com.tridium.oncall;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tridium.oncall.example.OnCallExample;

import java.util.Arrays;

import javax.baja.naming.BOrd;
import javax.baja.sys.Property;
import javax.baja.user.BUser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OnCallContactTest
  extends OnCallTestSupport
{
  /**
   * JUnit runs the superclass's build first, so day is already set here; the slot names are the
   * ones addContact gives, user name, underscore, recipient name.
   */
  @BeforeEach
  void contacts()
  {
    aliceContact = (BOnCallContact)day.get("alice_EmailRecipient");
    bobContact = (BOnCallContact)day.get("bob_EmailRecipient");
  }

  @Test
  void namesItselfAndShowsFaults() throws Exception
  {
    BOnCallContact second = OnCallExample.addContact(day, bob, email, 3);
    // The rename gives each new contact a name it must replace, so the naming done at station
    // start can be seen.
    day.rename(second.getPropertyInParent(), "second");
    BOnCallContact spaced = OnCallExample.addContact(day, addUser("carol s", ""), email, 3);
    day.rename(spaced.getPropertyInParent(), "spaced");
    // Starting the station renames the contacts: the duplicate of bob_EmailRecipient gets the
    // suffix 1, and the space in the user name appears as $20.
    station.start();
    assertEquals("bob_EmailRecipient1", second.getName());
    assertEquals("carol$20s_EmailRecipient", spaced.getName());
    // Setting the same recipient again keeps the suffixed name; it neither drops the 1 nor moves
    // to 2.
    second.setUserAlarmRecipient(email.getHandleOrd());
    assertEquals("bob_EmailRecipient1", second.getName());

    // A null user faults the contact, puts null where the user name was, and raises the fault on
    // the list too, prefixed with the contact's name.
    aliceContact.setUser(BOrd.NULL);
    assertFault("User is set to null");
    assertEquals("null_EmailRecipient", aliceContact.getName());
    assertEquals("null_EmailRecipient: User is set to null", day.getLastFaultCause());
    assertTrue(day.getStatus().isFault());
    // This handle finds no user in the station, which gives a cause distinct from a null ord; the
    // same pair of cases is then run for the alarm recipient.
    aliceContact.setUser(BOrd.make("h:fff"));
    assertFault("Could not find User");
    aliceContact.setUser(alice.getHandleOrd());
    aliceContact.setUserAlarmRecipient(BOrd.NULL);
    assertFault("Alarm Recipient is set to null");
    aliceContact.setUserAlarmRecipient(BOrd.make("h:fff"));
    assertFault("Could not find Alarm Recipient");

    // Once both ords resolve again the contact is ok and the list's fault clears; disabling the
    // contact then shows as disabled status.
    aliceContact.setUserAlarmRecipient(email.getHandleOrd());
    assertTrue(aliceContact.getStatus().isOk());
    assertFalse(day.getStatus().isFault());
    aliceContact.setEnabled(false);
    assertTrue(aliceContact.getStatus().isDisabled());
  }

  @Test
  void priorityChangeReordersTheList() throws Exception
  {
    station.start();
    // Bob takes priority 1 before alice does, and the markers follow that order, bob 1 and alice
    // 2, so bob comes first among the equal priorities.
    bobContact.setPriority(1);
    aliceContact.setPriority(1);
    assertEquals(1, bobContact.getRotationMarker());
    assertEquals(2, aliceContact.getRotationMarker());
    // The children are reordered off the calling thread, so the order is polled for before it is
    // asserted.
    awaitOrder(bobContact, aliceContact);

    // a reorder from outside is sorted again
    day.reorder(new Property[] { aliceContact.getPropertyInParent(), bobContact.getPropertyInParent() }, null);
    awaitOrder(bobContact, aliceContact);
  }

  @Test
  void rotateShiftsPrioritiesAndMarkers() throws Exception
  {
    // Markers are set before start so rotate works on known values: alice (priority 1, marker 5)
    // and bob (2, 7) swap both, giving alice (2, 7) and bob (1, 5).
    aliceContact.setRotationMarker(5);
    bobContact.setRotationMarker(7);
    station.start();
    day.rotate();
    awaitOrder(bobContact, aliceContact);
    assertEquals(2, aliceContact.getPriority());
    assertEquals(7, aliceContact.getRotationMarker());
    assertEquals(1, bobContact.getPriority());
    assertEquals(5, bobContact.getRotationMarker());
  }

  @Test
  void userEventsUpdateTheContacts() throws Exception
  {
    station.start();
    // Removing the user reaches the contact through a user event handled later, so the fault cause
    // is polled for before the status is checked.
    users.remove(bob);
    OnCallExample.waitFor(() -> bobContact.getLastFaultCause().equals("Could not find User"));
    assertTrue(bobContact.getStatus().isFault());

    // Enabling and disabling the user is asserted straight away, with no wait.
    alice.setBoolean(BUser.enabled, false, null);
    assertTrue(aliceContact.getStatus().isDisabled());
    alice.setBoolean(BUser.enabled, true, null);
    assertFalse(aliceContact.getStatus().isDisabled());
  }

  private void assertFault(String cause)
  {
    assertTrue(aliceContact.getStatus().isFault());
    assertEquals(cause, aliceContact.getLastFaultCause());
  }

  private void awaitOrder(BOnCallContact... order) throws Exception
  {
    // waitFor returns quietly after ten seconds, so the assert that follows turns a timeout into a
    // failure that shows both arrays.
    OnCallExample.waitFor(() -> Arrays.equals(order, day.getChildren(BOnCallContact.class)));
    assertArrayEquals(order, day.getChildren(BOnCallContact.class));
  }

  private BOnCallContact aliceContact;
  private BOnCallContact bobContact;
}
