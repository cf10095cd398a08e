package com.tridium.oncall;

import com.tridium.alarm.BConsoleRecipient;
import com.tridium.alarm.BStationRecipient;
import com.tridium.alarm.user.BIUserAlarmRecipient;
import com.tridium.history.audit.BAuditHistoryService;
import com.tridium.oncall.util.OnCallToolkit;

import java.util.HashSet;
import java.util.Set;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.data.BIDataValue;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.IFilter;
import javax.baja.nre.util.SortUtil;
import javax.baja.security.AuditEvent;
import javax.baja.spy.SpyWriter;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * BOnCallList represents a single prioritized list of contacts who should be
 * notified of alarms when an alarm is routed to a BOnCallRecipient.  The
 * contacts are reordered by priority and rotation marker whenever contacts
 * are added, removed or renamed.  If the active slot is false, no alarms
 * will be routed to the list.
 */


public final class BOnCallList extends BComponent implements BIStatus {

  public static final Property status = newProperty(67, BStatus.ok, null);
  public BStatus getStatus() {return (BStatus)get(status);}
  public void setStatus(BStatus v) {set(status, v, null);}

  public static final Property active = newProperty(67, false,
           BFacets.make(BFacets.TRUE_TEXT, BString.make("%lexicon(onCall:active)%"),
             BFacets.FALSE_TEXT, BString.make("%lexicon(onCall:inactive)%")));
  public boolean getActive() {return getBoolean(active);}
  public void setActive(boolean v) {setBoolean(active, v, null);}

  public static final Property lastFaultCause = newProperty(67, "", null);
  public String getLastFaultCause() {return getString(lastFaultCause);}
  public void setLastFaultCause(String v) {setString(lastFaultCause, v, null);}

  //this is a persisting ordinal property to allow for schedule matching
  public static final Property ordinal = newProperty(65, -1, null);
  public int getOrdinal() {return getInt(ordinal);}
  public void setOrdinal(int v) {setInt(ordinal, v, null);}

  public static final Action reorderContacts = newAction(20, null);
  public void reorderContacts() {invoke(reorderContacts, null,null);}

  public static final Action rotate = newAction(24, null);
  public void rotate() {invoke(rotate, null, null);}

  ////////////////////////////////////////////////////////////////
  // BComponent Methods
  ////////////////////////////////////////////////////////////////

  public Type getType() {return TYPE;}
  public static final Type TYPE = Sys.loadType(BOnCallList.class);

  public void started() throws Exception {
    final BOnCallService srv = BOnCallService.getInstance();
    if (srv == null)
      throw new Exception("Could not find OnCallService");
    // -1 marks an ordinal not yet assigned. It is assigned once and then persisted, so schedule
    // matching keeps working across restarts.
    if (getOrdinal()==-1)
      setOrdinal(BOnCallService.getInstance().getNewOrdinalNumber());
    updateStatus();
    //Should update the call list facets on all of the schedules since
    //the call list is changing
    BOnCallService.getInstance().callListUpdateFacetsOnAllSchedules(srv.getCallListEnumRangeFacets());
  }

  public void stopped() throws Exception {
    // A pending reorder is cancelled so the timer does not fire on a stopped list.
    synchronized (reorderMon) {
      if (reorderTicket != null) {
        reorderTicket.cancel();
        reorderTicket = null;
      }
    }
  }

  public boolean isParentLegal(BComponent parent) {
    return parent instanceof BOnCallService;
  }

  public BIcon getIcon() {return icon;}

  ////////////////////////////////////////////////////////////////
  // manage contacts
  ////////////////////////////////////////////////////////////////

  /**
   * Override to update the status, assign the new contact a rotation
   * marker and maintain the reorder timer.
   */
  public void added(Property property, Context context) {

    if (isRunning())
    {
      if (property.getType().is(BOnCallContact.TYPE))
      {
        updateStatus();
        ((BOnCallContact) get(property)).updateRotationMarker(false);
        startReorderTimer();
      }
    }
  }

  /**
   * Override to maintain reorder timer.
   */
  public void removed(Property property, BValue oldValue, Context context) {
    if (isRunning() && property.getType().is(BOnCallContact.TYPE))
    {
      updateStatus();
      startReorderTimer();
    }
  }

  /**
   * Override to maintain reorder timer.
   */
  public void renamed(Property property, String oldName, Context context) {
    if (isRunning() && property.getType().is(BOnCallContact.TYPE))
      startReorderTimer();
  }

  /**
   * Override to reorder the contacts unless the reorder came from this list.
   */
  public void reordered(Context cx) {
    if (isRunning())
      if (cx == reorderContext) {
        // dont do anything
      } else {
        reorderContacts();
      }
  }

  /**
   * Override to run the reorder and rotate actions on the service's worker.
   */
  public IFuture post(Action action, BValue argument, Context cx) {
    // Reorder and rotate run on the service worker rather than on the caller's thread.
    if (action == reorderContacts || action == rotate)
      return BOnCallService.getInstance().getWorker().post(new Invocation(this, action, argument, cx));
    else
      return super.post(action, argument, cx);
  }

  /**
   * Returns the ordinal wrapped in a status enum.
   */
  public BStatusEnum getOrdinalStatusEnum() {
    return new BStatusEnum(BDynamicEnum.make(getOrdinal()));
  }

  ////////////////////////////////////////////////////////////////
  // Alarm Routing
  ////////////////////////////////////////////////////////////////

  /**
   * Routes a new alarm to the contacts with the highest priority.
   */
  void routeAlarm(BAlarmRecord record, BOnCallRecipient recipient) {
    // -1 selects the lowest priority of any ok contact.
    BOnCallContact[] contacts = findNextContacts(-1);
    doRouteAlarm(record,contacts,recipient);
  }


  /**
   * Main routing logic of alarms to relevant contacts
   */
  private void doRouteAlarm(BAlarmRecord record, BOnCallContact[] contacts, BOnCallRecipient recipient) {

    // Nothing is routed while the service reports a fatal fault, and an inactive list also drops
    // the alarm here, so escalation never advances for either.
    if (BOnCallService.getInstance().isFatalFault())
      return; //does nothing in the case of a fatal fault

    //if not active - do nothing
    if (!getActive()) return;

    // An empty contact set ends routing here, so an alarm already at the last priority stays there
    // and is not reported to consoles or stations again.
    if (contacts.length <= 0) return;

    StringBuffer contactBuff = new StringBuffer();

    try {

      BAlarmService alarmService = (BAlarmService)Sys.getService(BAlarmService.TYPE);
      try (AlarmDbConnection conn = alarmService.getAlarmDb().getDbConnection(null)) {
        // The caller's record may be an older copy, so it is read again by uuid; a deleted or
        // acknowledged alarm is left alone.
        record = conn.getRecord(record.getUuid());
        if (record == null)
          return;

        if (record.isAcknowledged())
          return;

        //update the record with relevant data
        StringBuffer userBuff = new StringBuffer();
              // Users and contact names are joined in the same order, so the nth entry of
              // OnCallUser belongs to the nth entry of OnCallContact.
              for (int i = 0; i < contacts.length; i++) {
                if (i > 0)
                  userBuff.append(", ");
                userBuff.append(contacts[i].getCurrentUserName());
              }
        for (int i = 0; i < contacts.length; i++) {
          if (i > 0)
            contactBuff.append(", ");
          contactBuff.append(contacts[i].getName());
        }
        // Every contact in the set shares one priority, so contacts[0] stands for all of them.
        // checkEscalation reads OnCallListPriority back to find the next level.
        String[] keys = new String[]
                { ON_CALL_RECIPIENT, ON_CALL_LIST, ON_CALL_START_TIME, ON_CALL_USER,
                  ON_CALL_CONTACT, ON_CALL_PRIORITY };
        BIDataValue[] values = new BIDataValue[]
                { BString.make(recipient.getName()), BString.make(getName()), BAbsTime.now(),
                  BString.make(userBuff.toString()), BString.make(contactBuff.toString()), BInteger.make(contacts[0].getPriority()) };
        BFacets newFacets = BFacets.make(keys, values);
        // The new keys are merged over the existing alarm data, so each routing overwrites the
        // previous list, start time and priority rather than adding to them.
        record.setAlarmData(BFacets.make(record.getAlarmData(), newFacets));
        record.setLastUpdate(BAbsTime.now());
        conn.update(record);

        if (OnCallToolkit.log.isTraceOn()) {
          StringBuffer buff = new StringBuffer();
          buff.append("Route alarm: ");
          buff.append(record.getUuid().encodeToString());
          buff.append(" ");
          buff.append(newFacets.toDebugString());
          OnCallToolkit.log.trace(buff.toString());
        }
      }

      //audit the escalation if enabled on the service
      if (BOnCallService.getInstance().getAuditAlarmEscalation()) {
        BAuditHistoryService auditSrv = (BAuditHistoryService)Sys.getService(BAuditHistoryService.TYPE);
        auditSrv.audit(new AuditEvent("Escalated",
                record.getUuid().encodeToString(),
                record.getSource().toString(), "",
                String.valueOf(contacts[0].getPriority()),  // pri
                contactBuff.toString()));
      }
    }

    catch (Exception e) {
      // Any failure while updating or auditing stops routing before consoles, stations or users
      // are notified.
      OnCallToolkit.log.error("Routing new alarm", e);
      return;
    }

    //route to the linked console and station recipients
    BConsoleRecipient[] consoleRecipients = recipient.getLinkedConsoleRecipients();
    for (int i = 0; i < consoleRecipients.length; i++)
      consoleRecipients[i].routeAlarm(record);

    BStationRecipient[] stationRecipients = recipient.getLinkedStationRecipients();
    for (int i = 0; i < stationRecipients.length; i++)
      stationRecipients[i].routeAlarm(record);

    //hand the alarm to the current user of each contact
    for (int i = 0; i < contacts.length; i++)
    {
      BIUserAlarmRecipient rec = contacts[i].getCurrentUserAlarmRecipient();
      BUser currentUser = contacts[i].getCurrentUser();

      if (rec != null && currentUser != null && currentUser.isMounted())
      {
        // A missing email only gives a warning; the alarm is still handed to the user's recipient.
        if ((currentUser.getEmail() == null) || currentUser.getEmail().equals(""))
          OnCallToolkit.log.warning("OnCall user <" + currentUser.getName() + "> does not have an email address configured");

        rec.handleAlarmForUser(currentUser, record);
      }
      else
        OnCallToolkit.log.error("Routing alarm to On Call Contact with no valid Alarm Recipient: " +
          contacts[i].getName());
    }
  }

  /**
   * Main function that checks that all contacts should be notified according
   * to the escalation slots
   */
   void checkEscalation(BOnCallRecipient recipient) {

     // don't do anything if we're in a fatal state
     if (BOnCallService.getInstance().isFatalFault())
       return;

     if (OnCallToolkit.log.isTraceOn())
       OnCallToolkit.log.trace("Checking escalation");

     // The query keeps only unacknowledged alarms of the recipient's classes. Each row is copied
     // so the records can be changed and routed after the cursor closes.
     String alarmPredicate = recipient.buildAlarmClassPredicate();
     String alarmQuery = alarmPredicate + " and not isAcknowledged";
     BITable coll = (BITable)
              BOrd.make(alarmQuery).get(this);
     TableCursor cursor = coll.cursor();
     Array recArray = new Array(BAlarmRecord.class);

     while (cursor.next())
       recArray.add(((BObject)cursor.get()).asValue().newCopy());
     cursor.close();

     BAlarmRecord[] recs = (BAlarmRecord[])recArray.trim();

     //for each record check reroute if lists don't match up or if escalation timer
     //has completed
     for (int i = 0; i < recs.length; i++) {

       // An alarm with no OnCallList entry, or one naming a different list, starts again from the
       // lowest priority of this list.
       if (!(recs[i].getAlarmData().gets(ON_CALL_LIST,"")).equals(getName())) {
         if (OnCallToolkit.log.isTraceOn()) {
           try {OnCallToolkit.log.trace("Rerouting alarm: "
                   +recs[i].getUuid().encodeToString());}
           catch (Exception e) {}
         }
         routeAlarm(recs[i],recipient);
       }
       else {
         //Based on the alarm start time, determine the end time
         BAbsTime startTime = (BAbsTime)recs[i].getAlarmData().get(ON_CALL_START_TIME);
         if (startTime != null) {
           BAbsTime endTime = startTime.add(recipient.getEscalationDelay());
           // The end time is inclusive. With a start of 10:00:00 and a 5 minute delay, escalation
           // starts only once the current time is after 10:05:00. An alarm with no start time
           // escalates at once.
           if (endTime.equals(BAbsTime.now()) || endTime.isAfter(BAbsTime.now()))
             continue;
         }
         //Need to escalate!
         int onCallPriority = recs[i].getAlarmData().geti(ON_CALL_PRIORITY,-1);
         BOnCallContact[] nextContacts = findNextContacts(onCallPriority);
         if (OnCallToolkit.log.isTraceOn()) {
           try {OnCallToolkit.log.trace("Escalating alarm : "
                   +recs[i].getUuid().encodeToString());}
           catch (Exception e) {}
         }
         doRouteAlarm(recs[i],nextContacts,recipient);
       }
     }


   }

  /**
   * Looks at the current list of contacts and returns all of the ones with ok
   * status that share the next priority after the given one
   */
  private BOnCallContact[] findNextContacts(int currentPriority) {
    // This walk depends on the children already being sorted by priority, as doReorderContacts
    // leaves them. It stops at the first ok contact whose priority is above the chosen level.
    BOnCallContact[] contacts = (BOnCallContact[])getChildren(BOnCallContact.class);
    Array foundContacts = new Array(BOnCallContact.class);

    int higherPriority = -1;
    for (int i = 0; i < contacts.length; i++) {
      //are we ok?
      if (contacts[i].getStatus().isOk()) {
        //Is priority high enough and are they of a higher priority than the next best?
        if (higherPriority > -1) {
          if (contacts[i].getPriority()==higherPriority) {
            foundContacts.add(contacts[i]);
          }
          else if (contacts[i].getPriority()>higherPriority) {
            break;
          }
        }
        else if (contacts[i].getPriority()>currentPriority) {
          higherPriority = contacts[i].getPriority();
          foundContacts.add(contacts[i]);
        }
      }
    }
    return (BOnCallContact[])foundContacts.trim();

  }

  ////////////////////////////////////////////////////////////////
  // reorder
  ////////////////////////////////////////////////////////////////

  /**
   * Main reorder action call loops through contacts and sorts based on priority number
   * and rotation marker
   */
  public void doReorderContacts() {
    if (OnCallToolkit.log.isTraceOn())
      OnCallToolkit.log.trace("Reordering Contacts");
    BOnCallContact[] contacts = sort((BOnCallContact[])getChildren(BOnCallContact.class));
    // Only slots holding a contact are replaced, in sorted order; other dynamic properties keep
    // their positions.
    Property[] dynamicProps = getDynamicPropertiesArray();
    Property[] reorderedProps = new Property[dynamicProps.length];
    int contactNum = 0;
    for (int i = 0; i < dynamicProps.length; i++) {
      if (dynamicProps[i].getType().equals(BOnCallContact.TYPE)) {
        reorderedProps[i] = contacts[contactNum].getPropertyInParent();
        contactNum++;
      }
      else
        reorderedProps[i] = dynamicProps[i];
    }
    // Passing reorderContext lets reordered() tell this reorder apart from one made by a user, so
    // it does not start another reorder.
    reorder(reorderedProps, reorderContext);

    //Clear the call list on any existing alarms and escalate so that
    //the new order is taken into account - done every time
    //even if nothing is moved.
    BOnCallService.getInstance().callListMatchClearAndEscalate(BString.make(this.getName()));

  }

  /**
   * Start a timer to reorder contacts in one second.
   */
  void startReorderTimer() {
    synchronized (reorderMon) {
      if (reorderTicket != null)
        reorderTicket.cancel();
      // Each add, remove or rename restarts the one second timer, so a burst of edits gives a
      // single reorder. The action goes through post(), so it runs on the service worker.
      reorderTicket = Clock.schedule(this, BRelTime.make(1000L), reorderContacts, null);
    }
  }

  /**
   * Sorts the contacts by priority and, within each priority,
   * by rotation marker
   */
  private BOnCallContact[] sort(BOnCallContact[] contacts) {
    if (contacts.length == 0)
      return contacts;
    // First contacts are sorted by ascending priority and the distinct priorities are collected.
    // Then each priority group is sorted by ascending rotation marker. Priorities 2,1,2 with
    // markers 5,0,3 end up as (1,0),(2,3),(2,5).
    PriorityComparable[] pComps = PriorityComparable.makeArray(contacts);
    SortUtil.sort(pComps);
    Array psArray = new Array(Integer.class);
    int lastP = -1;
    for (int i = 0; i < pComps.length; i++) {
      if (lastP!=-1) {
        if (pComps[i].c.getPriority()!=lastP)
          psArray.add(new Integer(pComps[i].c.getPriority()));
      }
      else
        psArray.add(new Integer(pComps[i].c.getPriority()));
      lastP = pComps[i].c.getPriority();
    }
    Integer[] ps = (Integer[])psArray.trim();
    Array contactArray = new Array(BOnCallContact.class);
    for (int i = 0; i < pComps.length; i++) {
      contactArray.add(pComps[i].c);
    }

    Array newContactArray = new Array(BOnCallContact.class);
    for (int i = 0; i < ps.length; i++) {
      //pull out the contacts with this priority
      final int currentPriority = ps[i].intValue();

      //Filter
      Array filteredContactArray = contactArray.filter(
                new IFilter() {
                  public boolean accept(Object obj) {
                    BOnCallContact c = (BOnCallContact)obj;
                    return c.getPriority()==currentPriority;
                  }
                });

      RotationMarkerComparable[] rotComps = RotationMarkerComparable.makeArray((BOnCallContact[])filteredContactArray.trim());
      SortUtil.sort(rotComps);
      for (int j = 0; j < rotComps.length; j++) {
        newContactArray.add(rotComps[j].c);
      }
    }

    return (BOnCallContact[])newContactArray.trim();
  }
   /**
   * Helper class to assist sort via rotation number.
   * */
   private static class RotationMarkerComparable implements Comparable {
        private RotationMarkerComparable(BOnCallContact c) { this.c = c; }
        private static RotationMarkerComparable[] makeArray(BOnCallContact[] contacts) {
            RotationMarkerComparable[] cs = new RotationMarkerComparable[contacts.length];
            for(int i=0; i<cs.length; ++i)
                cs[i] = new RotationMarkerComparable(contacts[i]);
            return cs;
        }

        /**
         * A null or foreign object compares as smaller, and a lower marker sorts first.
         */
        public int compareTo(Object obj) {
            if (obj == null) return 1;

            if (obj instanceof RotationMarkerComparable) {
              BOnCallContact contact = ((RotationMarkerComparable) obj).c;
              if (contact.getRotationMarker() == c.getRotationMarker()) return 0;
              else
                return contact.getRotationMarker() < c.getRotationMarker() ? 1 : -1;
            }
            else
              return 1;
        }
        private BOnCallContact c;
    }

    /**
   * Helper class to assist sort for priority number.
   * Note: Null is always less than other values
   */
    private static class PriorityComparable implements Comparable {
        private PriorityComparable(BOnCallContact c) { this.c = c; }
        private static PriorityComparable[] makeArray(BOnCallContact[] contacts) {
            PriorityComparable[] cs = new PriorityComparable[contacts.length];
            for(int i=0; i<cs.length; ++i)
                cs[i] = new PriorityComparable(contacts[i]);
            return cs;
        }

        /**
         * A null or foreign object compares as smaller, and a lower priority sorts first.
         */
        public int compareTo(Object obj) {
            if (obj == null) return 1;

            if (obj instanceof PriorityComparable) {
              BOnCallContact contact = ((PriorityComparable) obj).c;
              if (contact.getPriority() == c.getPriority()) return 0;
              else
                return contact.getPriority() < c.getPriority() ? 1 : -1;
            }
            else
              return 1;
        }
        private BOnCallContact c;
    }

  /**
   * Updates list status and all contact's disabled status
   */
  void updateStatus() {
    BOnCallContact[] contacts = (BOnCallContact[])getChildren(BOnCallContact.class);
    boolean fault = false;
    for (int i = 0; i < contacts.length; i++) {
      // Only the first faulty contact's cause is recorded. The cause is kept even after the fault
      // clears.
      if (!fault && contacts[i].getStatus().isFault()) {
        fault = true;
        setStatus(BStatus.makeFault(getStatus(), true));
        setLastFaultCause(contacts[i].getName()+": "+contacts[i].getLastFaultCause());
      }
      contacts[i].updateDisabledStatus();
    }
    // Clears the fault bit when no contact is faulty.
    setStatus(BStatus.makeFault(getStatus(), fault));
  }

  ////////////////////////////////////////////////////////////////
  // rotation
  ////////////////////////////////////////////////////////////////

  /**
   * Rotates the list: each contact takes the priority and rotation marker
   * of the next contact, and the last contact takes those of the first.
   */
  public void doRotate() throws Exception {

    // Walking from the last contact down carries the first contact's values to the last. Each
    // earlier contact takes the values of the one after it, so priorities 1,2,3 become 2,3,1. A
    // single contact keeps its own values.
    if (!isRunning()) return;

    BOnCallContact[] contacts = (BOnCallContact[])getChildren(BOnCallContact.class);

    if (contacts.length == 0) return;

    //Shift the priorities up by one and give the last contact the first one's
    int p = contacts[0].getPriority();
    int r = contacts[0].getRotationMarker();

    for (int i = contacts.length-1; i >=0; i--) {
      int tP = p;
      int tR = r;
      p = contacts[i].getPriority();
      r = contacts[i].getRotationMarker();
      contacts[i].setRotationMarker(tR);
      // Priority is written with ROTATE_CONTEXT so the contact can tell a rotation apart from an
      // ordinary edit.
      contacts[i].setInt(BOnCallContact.priority, tP, BOnCallContact.ROTATE_CONTEXT);
    }
    // The new priorities put the children out of order, and findNextContacts depends on that
    // order, so they are sorted again.
    reorderContacts();
  }

  /**
   * Returns a list of priorities that this user belongs to this list with.
   * Specifically does not return those priorities that belong to disabled contacts.
   * Ok status does not matter.
   */
  public String getPriorityList(BOrd userOrd) {
    BOnCallContact[] contacts = (BOnCallContact[])getChildren(BOnCallContact.class);
    // A set collapses duplicate priorities. Its iteration order is not sorted, and the result is
    // empty when the user has no enabled contact.
    Set set = new HashSet();
    for (int i = 0; i < contacts.length; i++) {
      if (contacts[i].getUser().equals(userOrd))
        if (!contacts[i].getStatus().isDisabled()) {
          set.add(new Integer(contacts[i].getPriority()));
        }
    }
    StringBuffer buff = new StringBuffer();
    Object[] objs = set.toArray();
    for (int i = 0; i < objs.length; i++) {
      if (i>0) buff.append(",");
      buff.append(objs[i].toString());
    }
    return buff.toString();
  }

  ////////////////////////////////////////////////////////////////
  // spy
  ////////////////////////////////////////////////////////////////

  public void spy(SpyWriter out) throws Exception {
    if (isRunning()) {
      StringBuffer buff = new StringBuffer();
      buff.append("alarm:|bql:select from openAlarms where not isAcknowledged and alarmData.");
      buff.append(ON_CALL_LIST);
      buff.append(" = '");
      buff.append(getName());
      buff.append("'");
      BITable coll = (BITable) BOrd.make(buff.toString()).get(this);
      TableCursor cursor = coll.cursor();

      out.startTable(true);
      out.w("<tr>").th("On Call Recipient")
              .th("On Call Contact")
              .th("On Call Priority")
              .th("Start Time")
              .th("End Time")
              .th("Remaining")
              .th("Source")
              .th("State")
              .th("Uuid").w("</tr>\n");
      while (cursor.next()) {
        BAlarmRecord record = (BAlarmRecord) cursor.get();
        //for each... look up recipient, and calculate what is going on...
        String recipientName = record.getAlarmData().gets(ON_CALL_RECIPIENT,"");
        // Alarms with no recipient name are skipped, as are names that match no OnCallRecipient
        // under the alarm service.
        if (recipientName.length() <= 0) continue;

        BITable collRec = (BITable)BOrd.make(
                "service:alarm:AlarmService|bql:select from onCall:OnCallRecipient where name = '"
                        + recipientName + "'").get(this);
        TableCursor cur = collRec.cursor();
        if (cur.next()) {
          BOnCallRecipient r = (BOnCallRecipient)cur.get();
          BAbsTime startTime = (BAbsTime)record.getAlarmData().get(ON_CALL_START_TIME);
          BAbsTime endTime = null;
          if (startTime!=null) {
            endTime = startTime.add(r.getEscalationDelay());
          }

          // The same inclusive end time as checkEscalation, so a row shows "Expired" once the
          // alarm is due for escalation.
          if (endTime != null && (endTime.equals(BAbsTime.now()) || endTime.isAfter(BAbsTime.now()))) {
            BRelTime remaining = BAbsTime.now().delta(endTime);
            out.w("<tr>");
            out.td(record.getAlarmData().gets(ON_CALL_RECIPIENT,""));
            out.td(record.getAlarmData().gets(ON_CALL_CONTACT,""));
            out.td(String.valueOf(record.getAlarmData().geti(ON_CALL_PRIORITY,-1)));
            out.td(startTime.toTimeString(null));
            out.td(endTime.toTimeString(null));
            out.td(remaining);
            out.td(record.getSource());
            out.td(record.getSourceState());
            out.td(record.getUuid());
            out.w("</tr>\n");
          }
          else {
            out.w("<tr>");
            out.td(record.getAlarmData().gets(ON_CALL_RECIPIENT,""));
            out.td(record.getAlarmData().gets(ON_CALL_CONTACT,""));
            out.td(String.valueOf(record.getAlarmData().geti(ON_CALL_PRIORITY,-1)));
            out.td("Expired");
            out.td("Expired");
            out.td("Expired");
            out.td(record.getSource());
            out.td(record.getSourceState());
            out.td(record.getUuid());
            out.w("</tr>\n");
          }
        }
      }
      cursor.close();
      out.endTable();
      out.w("<br />");
    }
    super.spy(out);
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  private static final BIcon icon = BIcon.make("module://onCall/res/onCallList.png");
  /**
   * These keys are stored in alarm data and read back from existing records, so changing a value
   * stops matching alarms routed earlier.
   */
  final static String ON_CALL_RECIPIENT = "OnCallRecipient";
  final static String ON_CALL_CONTACT = "OnCallContact";
  final static String ON_CALL_USER = "OnCallUser";
  final static String ON_CALL_START_TIME = "OnCallStartTime";
  final static String ON_CALL_LIST = "OnCallList";
  final static String ON_CALL_PRIORITY = "OnCallListPriority";
  private static final Context reorderContext = new BasicContext();
  private Object reorderMon = new Object();
  private Clock.Ticket reorderTicket = null;

}
