/*
 * Sets up each test: builds the station with OnCallExample.makeStation, keeps its parts in fields,
 * and stops it afterwards if it was started. The helpers start with Day active, route an alarm,
 * add lists and users, and wait for the on-call worker. Much of the service's work runs on that
 * worker, so tests call drain, directly or through route and startWithDay, before reading results.
 */
package com.tridium.oncall;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tridium.alarm.BConsoleRecipient;
import com.tridium.alarm.user.BUserAlarmRecipient;
import com.tridium.oncall.example.OnCallExample;

import java.util.concurrent.CountDownLatch;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.sys.BStation;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Builds the example's station for each test; the test changes it, starts it and
 * waits on the OnCallWorker with bounded polls.
 */
abstract class OnCallTestSupport
{
  @BeforeEach
  void build()
  {
    station = OnCallExample.makeStation();
    users = (BUserService)OnCallExample.get(station, "UserService");
    alice = (BUser)users.get("alice");
    bob = (BUser)users.get("bob");
    alarms = (BAlarmService)OnCallExample.get(station, "AlarmService");
    recipient = (BOnCallRecipient)alarms.get("OnCallRecipient");
    console = (BConsoleRecipient)alarms.get("Console");
    email = (BUserAlarmRecipient)alarms.get("EmailRecipient");
    service = (BOnCallService)OnCallExample.get(station, "OnCallService");
    day = (BOnCallList)service.get("Day");
  }

  @AfterEach
  void stop()
  {
    // Some tests never start the station, so it is stopped only if the service is running.
    if (service.isRunning())
      station.stop();
  }

  /** Start the station and make Day the recipient's active list. */
  void startWithDay() throws Exception
  {
    station.start();
    // The recipient takes up its new list later, so the test waits for the list's name and then
    // drains what that change posted.
    OnCallExample.activate(recipient.getOnCallListSchedule(), day);
    OnCallExample.waitFor(() -> recipient.getOnCallList().equals("Day"));
    drain();
  }

  /**
   * Routes a new Fire alarm, waits for the worker, and returns the record as the database holds
   * it, with the facets the worker wrote.
   */
  BAlarmRecord route() throws Exception
  {
    BAlarmRecord alarm = OnCallExample.newAlarm("Fire");
    alarms.routeAlarm(alarm);
    drain();
    return OnCallExample.read(alarm);
  }

  BOnCallList addList(String name)
  {
    BOnCallList list = new BOnCallList();
    service.add(name, list);
    return list;
  }

  BUser addUser(String name, String mail)
  {
    BUser user = new BUser();
    user.setString(BUser.email, mail, null);
    users.add(name, user);
    return user;
  }

  /** Wait until the worker has run all that was posted before. */
  static void drain() throws Exception
  {
    CountDownLatch done = new CountDownLatch(1);
    // getInstance gives the started station's service, so drain needs a running station; once this
    // job runs, all posted before it has run.
    BOnCallService.getInstance().getWorker().post(done::countDown);
    OnCallExample.waitFor(() -> done.getCount() == 0);
    // waitFor gives up quietly after ten seconds, so this assert turns a stuck worker into a
    // failure.
    assertTrue(done.getCount() == 0, "worker did not finish");
  }

  /**
   * Set anew by build before each test.
   */
  BStation station;
  BUserService users;
  BUser alice;
  BUser bob;
  BAlarmService alarms;
  BOnCallRecipient recipient;
  BConsoleRecipient console;
  BUserAlarmRecipient email;
  BOnCallService service;
  BOnCallList day;
}
