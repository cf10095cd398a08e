package com.tridium.oncall;

import com.tridium.oncall.util.BOnCallWorker;
import com.tridium.oncall.util.ReportUtil;

import java.util.ListIterator;

import javax.baja.nre.util.Array;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUserEvent;
import javax.baja.user.BUserService;
import javax.baja.util.BIRestrictedComponent;

/**
 * BOnCallService holds the On Call configuration and runs a worker
 * thread that notifies the user listeners.
 *
 * Components:  BOnCallList - there is one list per On Call List Name
 */
public final class BOnCallService
  extends BAbstractService
  implements BIRestrictedComponent
{

/*
//+------------------------------------------------------------------------
// Property:  worker
//------------------------------------------------------------------------
*/

  /**
   * Slot for the <code>worker</code> property.
   * @see #getWorker
   * @see #setWorker
   */
  public static final Property worker = newProperty(Flags.HIDDEN, new BOnCallWorker(), null); //default {[new BOnCallWorker()]}

  /**
   * Get the <code>worker</code> property.
   * @see #worker
   */
  public BOnCallWorker getWorker() { return (BOnCallWorker)get(worker); }

  /**
   * Set the <code>worker</code> property.
   * @see #worker
   */
  public void setWorker(BOnCallWorker v) { set(worker, v, null); }

/*
//+------------------------------------------------------------------------
// Property:  auditAlarmEscalation
//------------------------------------------------------------------------
*/

  /**
   * Slot for the <code>auditAlarmEscalation</code> property.
   * @see #getAuditAlarmEscalation
   * @see #setAuditAlarmEscalation
   */
  public static final Property auditAlarmEscalation = newProperty(0, false, null); //default {[false]}

  /**
   * Get the <code>auditAlarmEscalation</code> property.
   * @see #auditAlarmEscalation
   */
  public boolean getAuditAlarmEscalation() { return getBoolean(auditAlarmEscalation); }

  /**
   * Set the <code>auditAlarmEscalation</code> property.
   * @see #auditAlarmEscalation
   */
  public void setAuditAlarmEscalation(boolean v) { setBoolean(auditAlarmEscalation, v, null); }

/*
//+------------------------------------------------------------------------
// Property:  onCallListOrdinalCount
//------------------------------------------------------------------------
*/

  /**
   * Slot for the <code>onCallListOrdinalCount</code> property.
   * @see #getOnCallListOrdinalCount
   * @see #setOnCallListOrdinalCount
   */
  public static final Property onCallListOrdinalCount = newProperty(69, 0, null); //default {[0]}

  /**
   * Get the <code>onCallListOrdinalCount</code> property.
   * @see #onCallListOrdinalCount
   */
  public int getOnCallListOrdinalCount() { return getInt(onCallListOrdinalCount); }

  /**
   * Set the <code>onCallListOrdinalCount</code> property.
   * @see #onCallListOrdinalCount
   */
  public void setOnCallListOrdinalCount(int v) { setInt(onCallListOrdinalCount, v, null); }

/*
//+------------------------------------------------------------------------
// Action:  userEvent
//------------------------------------------------------------------------
*/

  /**
   * Slot for the <code>userEvent</code> action.
   * @see #userEvent(BUserEvent arg)
   */
  public static final Action userEvent = newAction(Flags.HIDDEN, new BUserEvent(), null);

  /**
   * Invoke the <code>userEvent</code> action.
   * @see #userEvent
   * @iargument arg BUserEvent to handle.
   */
  public void userEvent(BUserEvent arg) { invoke(userEvent, arg, null); }

/*
//+------------------------------------------------------------------------
// Action:  createUserReport
//------------------------------------------------------------------------
*/

  /**
   * Slot for the <code>createUserReport</code> action.
   * @see #createUserReport(BComponent arg)
   */
  public static final Action createUserReport = newAction(2308, new BComponent(), null);

  /**
   * Invoke the <code>createUserReport</code> action.
   * @see #createUserReport
   * @iargument arg BComponent to handle.
   * @return BComponent
   */
  public BComponent createUserReport(BComponent arg) { return (BComponent)invoke(createUserReport, arg, null); }

////////////////////////////////////////////
// Type
////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BOnCallService.class);

////////////////////////////////////////////
// Constructor
////////////////////////////////////////////

  /**
   * Public constructor.
   */
  public BOnCallService() {
    // Hides the inherited enabled slot, so it does not show as an editable property of this
    // service.
    setFlags(enabled, Flags.HIDDEN);
  }

////////////////////////////////////////////
// Service
////////////////////////////////////////////

  public void serviceStarted() throws Exception {
    // getInstance() returns this only between serviceStarted and serviceStopped; ReportUtil
    // depends on it, so a report fails while the service is not running.
    INSTANCE = this;

    // add the user event action method to react to user events
    BUserService userSrv =
    (BUserService)Sys.getService(BUserService.TYPE);
    // Each user service userEvent now also fires this service's userEvent action, which reaches
    // doUserEvent.
    linkTo(userSrv, BUserService.userEvent, userEvent);
  }

  public void serviceStopped() throws Exception {
    // After this, getInstance() returns null until the next start.
    INSTANCE = null;
  }

  public Type[] getServiceTypes() {
    // Registered only under its own type, so Sys.getService(BOnCallService.TYPE) finds this
    // service.
    return new Type[] { getType() };
  }

////////////////////////////////////////////
// Icon
////////////////////////////////////////////

  public BIcon getIcon() { return icon; }

  private static final BIcon icon = BIcon.make("module://onCall/res/onCallService.png");

////////////////////////////////////////////
// Property Rename/Removal
////////////////////////////////////////////

  public void renamed(Property property, String oldName, Context cx)
  {
    // A list name is the enum tag in the schedule facets, so renaming a call list rebuilds the
    // facets on every recipient schedule. Nothing is done while the service is not running.
    if (isRunning() && property.getType().is(BOnCallList.TYPE))
    {
      callListUpdateFacetsOnAllSchedules(getCallListEnumRangeFacets());
    }
  }

  public void removed(Property property, BValue oldValue, Context cx)
  {
    if (isRunning() && oldValue instanceof BOnCallList)
    {
      BOnCallList tempList = (BOnCallList)oldValue;
      // Schedules refer to a list by its ordinal, not its name, so they are told which ordinal
      // disappeared.
      callListRemovedOnAllSchedules(BInteger.make(tempList.getOrdinal()));
    }
  }

/*
//+------------------------------------------------------------------------
// Static Utility Methods
//------------------------------------------------------------------------
*/

  /**
   * Return the running instance of the service.
   */
  public static BOnCallService getInstance() {
    return INSTANCE;
  }

  /**
   * Return the array of call lists that have been configured on this system.
   */
  public BOnCallList[] getLists() {
    // Only the direct children that are call lists, in slot order.
    return (BOnCallList[])getChildren(BOnCallList.class);
  }

  /**
   * Return the call list with the specified ordinal or null if not found.
   */
  public BOnCallList lookupList(int ordinal) {
      // Linear scan; the first list with a matching ordinal wins, and null means none matched.
      final BOnCallList[] lists = (BOnCallList[])getChildren(BOnCallList.class);
      for (int i = 0; i < lists.length ; i++)
      {
        if (lists[i].getOrdinal() == ordinal)
        {
          return lists[i];
        }
      }
      return null;
  }

  /**
   * Create a set of BFacets with a BEnumRange object for all the
   * configured call lists.  The enum ordinals will be the list ID
   * and the text will be the list name.
   */
  public BFacets getCallListEnumRangeFacets()
  {
    final BOnCallList[] lists = getLists();
    // Parallel arrays: ordinals[i] and tags[i] describe the same list.
    int [] ordinals = new int[lists.length];
    String [] tags = new String[lists.length];
    for (int i = 0; i < lists.length; i++)
    {
      ordinals[i] = lists[i].getOrdinal();
      tags[i] = lists[i].getName();
    }
    // Lists "Day" with ordinal 1 and "Night" with ordinal 3 give the range {1 = Day, 3 = Night}.
    // No lists gives an empty range.
    return BFacets.makeEnum(BEnumRange.make(ordinals,tags));
  }

  //--------------------------------------------------------------------
  // Logic
  //--------------------------------------------------------------------

  synchronized int getNewOrdinalNumber() {
     // The stored count is the last number handed out. With a count of 0 the first call returns 1
     // and the next returns 2. The count only goes up, so a removed list's ordinal is not handed
     // out again by this method.
     int num = 0;
     // The read, increment and write happen under one lock, so two calls to this method cannot
     // return the same number.
     synchronized(newOrdinalMonitor)
     {
       num = getOnCallListOrdinalCount();
       num++;
       setOnCallListOrdinalCount(num);
     }
     return num;
  }

////////////////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////////////////

  public BComponent doCreateUserReport(final BComponent in, Context cx) throws Exception
  {
    return ReportUtil.createUserReport(in, cx);
  }

  /**
   * Handle a user event.  A removed user is reported to the user listeners
   * on the worker thread, an enabled change is reported to them directly.
   */
  public void doUserEvent(final BUserEvent event)
  {
    // user removed
    if (event.getId() == 1)
    {
    // Removals are handed to the worker queue, so the listeners run on the worker thread and not
    // on the thread that invoked the action.
    getWorker().post(new Runnable()
    { public void run()
      {
      // The event is captured as final and read only when the job runs.
      String userName = event.getUserName();
      // The lock is held for every callback, so add and remove from other threads wait until all
      // listeners have been told.
      synchronized(userListenerArray)
      {
        for (ListIterator it = userListenerArray.iterator(); it.hasNext(); )
        {
        ((UserListener)it.next()).userRemoved(userName);
        }
      }
      }
    });
    }
    // user enabled changed
    else if (event.getId() == 2)
    {
    // This is a lightweight method call of the listeners.
    String userName = event.getUserName();
    // Runs on the calling thread with the listener lock held for the whole loop.
    synchronized(userListenerArray)
    {
      for (ListIterator it = userListenerArray.iterator(); it.hasNext(); )
      {
      ((UserListener)it.next()).userEnabledChanged(userName);
      }
    }
    }
  }

    //--------------------------------------------------------------------
    //  UserListener
    //--------------------------------------------------------------------

  /**
   * A UserListener is notified when a user is enabled/disabled or is deleted.
   */
  interface UserListener
  {
    /**
     * Called on the thread that invoked the userEvent action.
     */
    public void userEnabledChanged(String userName);
    /**
     * Called on the On Call worker thread.
     */
    public void userRemoved(String userName);
  }

  /**
   * Add a UserListener to this service
   */
  void addUserListener(UserListener listener)
  {
    synchronized(userListenerArray)
    {
      // Uses the same lock as the notification loops, so a listener is never added in the middle
      // of one.
      userListenerArray.add(listener);
    }
  }

  /**
   * Remove a UserListener from this service
   */
  void removeUserListener(UserListener listener)
  {
    synchronized(userListenerArray)
    {
      userListenerArray.remove(listener);
    }
  }

  //--------------------------------------------------------------------
  //  Recipients
  //--------------------------------------------------------------------
  /**
   * Return a copy of the registered recipients.
   */
  public BOnCallRecipient[] getOnCallRecipients() {
    synchronized(recipients) {
      // The copy is taken under the lock. Callers iterate over it without holding the lock, and
      // later registrations do not change it.
      return (BOnCallRecipient[])recipients.copy().array();
    }
  }

  /**
   * Add the recipient to the registered recipients
   */
  void registerOnCallRecipient(BOnCallRecipient r) {
    synchronized(recipients) {
      recipients.add(r);
    }
  }

  /**
   * Remove the recipient from the list of registered recipients
   */
  void unregisterOnCallRecipient(BOnCallRecipient r) {
    synchronized(recipients) {
      recipients.remove(r);
    }
  }

  void callListUpdateFacetsOnAllSchedules(BFacets f)
  {
    // Works on a snapshot, so recipients registered or removed meanwhile do not affect this loop.
    BOnCallRecipient[] recs = getOnCallRecipients();
    for (int i = 0; i < recs.length; i++)
    {
      // Every schedule gets the same facets instance.
      recs[i].getOnCallListSchedule().setFacets(f);
    }
  }

  void callListRemovedOnAllSchedules(BInteger num)
  {
    BOnCallRecipient[] recs = getOnCallRecipients();
    for (int i = 0; i < recs.length; i++)
    {
      recs[i].getOnCallListSchedule().callListRemoved(num);
    }
  }

  void callListMatchClearAndEscalate(BString callList)
  {
    BOnCallRecipient[] recs = getOnCallRecipients();
    for (int i = 0; i < recs.length; i++)
    {
      recs[i].getOnCallListSchedule().matchClearAndEscalate(callList);
    }
  }

  /**
   * True when some other recipient's schedule outputs the same ordinal as lastOut. Only the
   * ordinal is compared, not the status. With no other recipients the result is false.
   */
  boolean isScheduleActiveElseWhere(BOnCallSchedule currentSch, BStatusEnum lastOut)
  {
    boolean active = false;
    BOnCallRecipient[] recs = getOnCallRecipients();
    int ordi = lastOut.getEnum().getOrdinal();
    for (int i = 0; i < recs.length; i++)
    {
      BOnCallSchedule sch = recs[i].getOnCallListSchedule();
      // The current schedule is excluded by equals, not by identity.
      if (!sch.equals(currentSch) &&
          sch.getOut().getValue().getOrdinal() == ordi)
      {
        active = true;
        break;
      }
    }
    return active;
  }

  /**
   * This member variable allows us to use unique blocks for synchronization.
   */
  private Object newOrdinalMonitor = new Object();

  //--------------------------------------------------------------------
  //  Members
  //--------------------------------------------------------------------

  /**
   * List of registered recipients.
   **/
  private Array recipients = new Array(BOnCallRecipient.class);

  /**
   * Guarded by synchronizing on the array itself, as recipients is.
   */
  private Array userListenerArray = new Array(UserListener.class);

  /**
   ** The single instance of the service
   **/
  private static BOnCallService INSTANCE = null;

}
