package com.tridium.oncall.example;

import com.tridium.alarm.BConsoleRecipient;
import com.tridium.alarm.user.BUserAlarmRecipient;
import com.tridium.history.audit.BAuditHistoryService;
import com.tridium.oncall.BOnCallContact;
import com.tridium.oncall.BOnCallList;
import com.tridium.oncall.BOnCallRecipient;
import com.tridium.oncall.BOnCallSchedule;
import com.tridium.oncall.BOnCallService;

import java.util.function.BooleanSupplier;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.naming.BOrd;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.BTime;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

/**
 * OnCallExample does a station's part: it builds the station's components,
 * starts it, feeds it one alarm and shows where the alarm went.
 */
public final class OnCallExample
{
  public static void main(String[] args) throws Exception
  {
    BStation station = makeStation();
    station.start();

    BOnCallRecipient recipient = (BOnCallRecipient)get(station, "AlarmService/OnCallRecipient");
    BOnCallList day = (BOnCallList)get(station, "OnCallService/Day");
    activate(recipient.getOnCallListSchedule(), day);
    waitFor(() -> recipient.getOnCallList().equals("Day"));

    BAlarmRecord alarm = newAlarm("Fire");
    ((BAlarmService)get(station, "AlarmService")).routeAlarm(alarm);
    BUserAlarmRecipient email = (BUserAlarmRecipient)get(station, "AlarmService/EmailRecipient");
    waitFor(() -> !email.sent.isEmpty());

    System.out.println("Alarm data: " + read(alarm).getAlarmData().toDebugString());
    for (String line : email.sent)
      System.out.println("User alarm recipient: " + line);
    for (BAlarmRecord r : ((BConsoleRecipient)get(station, "AlarmService/Console")).records)
      System.out.println("Console: " + r.getUuid() + " " + r.getAlarmData().toDebugString());
    station.stop();
  }

  /**
   * The station: users, audit, an alarm class routed to an on call recipient
   * and a console, and an on call service with the list Day.
   */
  public static BStation makeStation()
  {
    BStation station = new BStation();
    BComponent services = new BComponent();
    station.add("Services", services);

    BUserService users = new BUserService();
    services.add("UserService", users);
    BUser alice = new BUser();
    alice.setString(BUser.email, "alice@example.com", null);
    users.add("alice", alice);
    BUser bob = new BUser();
    bob.setString(BUser.email, "bob@example.com", null);
    users.add("bob", bob);

    services.add("AuditHistoryService", new BAuditHistoryService());

    BAlarmService alarms = new BAlarmService();
    services.add("AlarmService", alarms);
    BAlarmClass fire = new BAlarmClass();
    alarms.add("Fire", fire);
    BOnCallRecipient recipient = new BOnCallRecipient();
    alarms.add("OnCallRecipient", recipient);
    BConsoleRecipient console = new BConsoleRecipient();
    alarms.add("Console", console);
    BUserAlarmRecipient email = new BUserAlarmRecipient();
    alarms.add("EmailRecipient", email);
    recipient.linkTo(fire, BAlarmClass.alarm, BAlarmRecipient.routeAlarm);
    console.linkTo(fire, BAlarmClass.alarm, BAlarmRecipient.routeAlarm);

    BOnCallService onCall = new BOnCallService();
    services.add("OnCallService", onCall);
    BOnCallList day = new BOnCallList();
    onCall.add("Day", day);
    addContact(day, alice, email, 1);
    addContact(day, bob, email, 2);
    return station;
  }

  /**
   * Add a contact for the user and recipient, named as the contact names itself.
   */
  public static BOnCallContact addContact(BOnCallList list, BUser user, BComponent recipient, int priority)
  {
    BOnCallContact contact = new BOnCallContact(priority);
    contact.setUser(user.getHandleOrd());
    contact.setUserAlarmRecipient(recipient.getHandleOrd());
    list.add(user.getName() + "_" + recipient.getName(), contact);
    return contact;
  }

  /**
   * Give the schedule one entry for the whole day whose value is the list's ordinal.
   */
  public static void activate(BOnCallSchedule schedule, BOnCallList list)
  {
    BComponent entries = new BComponent();
    entries.add("allDay", new BTimeSchedule(BTime.MIDNIGHT, BTime.MIDNIGHT,
      new BStatusEnum(BDynamicEnum.make(list.getOrdinal()))));
    schedule.set(BOnCallSchedule.schedule, entries, null);
  }

  public static BAlarmRecord newAlarm(String alarmClass)
  {
    BAlarmRecord alarm = new BAlarmRecord();
    alarm.setString(BAlarmRecord.alarmClass, alarmClass, null);
    alarm.set(BAlarmRecord.source, BOrd.make("slot:/Sensors/Smoke1"), null);
    alarm.setString(BAlarmRecord.sourceState, "offnormal", null);
    return alarm;
  }

  /**
   * The record as the alarm database holds it now.
   */
  public static BAlarmRecord read(BAlarmRecord alarm)
  {
    try (AlarmDbConnection conn = ((BAlarmService)Sys.getService(BAlarmService.TYPE)).getAlarmDb().getDbConnection(null))
    {
      return conn.getRecord(alarm.getUuid());
    }
  }

  /**
   * Wait for the worker to get the job done, for ten seconds at the most.
   */
  public static void waitFor(BooleanSupplier done) throws InterruptedException
  {
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
      Thread.sleep(10);
  }

  /**
   * The component at that path below the station's Services.
   */
  public static BObject get(BStation station, String path)
  {
    return BOrd.make("slot:/Services/" + path).get(station);
  }
}
