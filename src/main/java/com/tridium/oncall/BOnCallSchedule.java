package com.tridium.oncall;

import com.tridium.alarm.BConsoleRecipient;
import com.tridium.alarm.BStationRecipient;
import com.tridium.oncall.util.OnCallToolkit;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.data.BIDataValue;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.Array;
import javax.baja.schedule.BEnumSchedule;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * BOnCallSchedule 
 *
 */
public final class BOnCallSchedule
  extends BEnumSchedule
{
  /*-
   class BOnCallSchedule
   {
     actions
     {
       activateCallList()
         flags: hidden, async
       callListRemoved(ordinal:BInteger)
         flags: hidden, async
       matchClearAndEscalate(onCallListName:BString)
         flags: hidden, async
       clearAndEscalate(extraAlarmClassName:BString)
         flags: hidden, async
     }
   }
   +*/

/*+ <BEGIN GENERATED CODE - DO NOT EDIT BETWEEN THESE LINES> +*/
  //region Action "activateCallList"
  public void activateCallList() { invoke(activateCallList, null, null); }
  public static final Action activateCallList = newAction(Flags.HIDDEN|Flags.ASYNC, null);
  //endregion

  //region Action "callListRemoved"
  public void callListRemoved(BInteger ordinal) { invoke(callListRemoved, ordinal, null); }
  public static final Action callListRemoved = newAction(Flags.HIDDEN|Flags.ASYNC, BInteger.DEFAULT, null);
  //endregion

  //region Action "matchClearAndEscalate"
  public void matchClearAndEscalate(BString onCallListName) { invoke(matchClearAndEscalate, onCallListName, null); }
  public static final Action matchClearAndEscalate = newAction(Flags.HIDDEN|Flags.ASYNC, BString.DEFAULT, null);
  //endregion

  //region Action "clearAndEscalate"
  public void clearAndEscalate(BString extraAlarmClassName) { invoke(clearAndEscalate, extraAlarmClassName, null); }
  public static final Action clearAndEscalate = newAction(Flags.HIDDEN|Flags.ASYNC, BString.DEFAULT, null);
  //endregion

  //region Type
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnCallSchedule.class);
  //endregion

/*+ <END GENERATED CODE - DO NOT EDIT AREA BETWEEN THESE LINES> +*/
  public BOnCallSchedule()
  {
    // hide the inherited facets slot
    setFlags(BEnumSchedule.facets, getFlags(BEnumSchedule.facets)|Flags.HIDDEN);
  }

  /**
   * Service Lifecycle.
   *
   * @throws Exception if failed to started successfully
   */
  @Override
  public void started()
    throws Exception
  {
    super.started();
    BOnCallService service = BOnCallService.getInstance();
    if( service == null )
    {
      throw new Exception("Could not find OnCallService");
    }
    // set the enum range facets from the on call lists
    setFacets(BOnCallService.getInstance().getCallListEnumRangeFacets());
    activateCallList();

  }

  /**
   * Changed
   *
   * @param p changed property
   * @param cx the context.  Will be null if called as the result of a set, invoke,
   * or pull on the container object
   */
  public void changed(Property p,Context cx)
  {
    super.changed(p,cx);
    if( isRunning() )
    {
      if( p == out )
      {
        activateCallList();
      }
      else if( p == schedule )
      {
        setFacets(BOnCallService.getInstance().getCallListEnumRangeFacets());
      }
    }
  }


  /**
   *  Override post to dispatch actions to the multi-threaded pool.
   *
   */
  @Override
  public IFuture post(Action action, BValue arg, Context cx)
  {
    if( action == activateCallList || action == callListRemoved || action == matchClearAndEscalate || action == clearAndEscalate )
    {
      return BOnCallService.getInstance().getWorker().post(new Invocation(this, action, arg, cx));
    }
    return super.post(action, arg, cx);
  }

  /**
   * Only a BOnCallRecipient is a legal parent.
   */
  public boolean isParentLegal(BComponent comp)
  {
    return( comp instanceof BOnCallRecipient );
  }

  /**
   * Implement activateCallList.
   */
  public void doActivateCallList() throws Exception
  {
    // if out is unchanged then there's nothing to do but change which user
    // in the call list is on call
    if( OnCallToolkit.log.isTraceOn() )
      OnCallToolkit.log.trace("Activating call list");

    BOnCallService service = BOnCallService.getInstance();
    if( service == null )
    {
      throw new Exception("Could not find OnCallService");
    }

    if( lastOut == null || lastOut.isNull() || (currentList == null) || !currentList.isMounted() )
    {
      // nothing to do but change things to the new currentList
    }
    else
    {
      // check to see if the 'out' slot has changed
      if( lastOut.getEnum().getOrdinal() == getOut().getEnum().getOrdinal() )
      {
        // slot change isn't relevant, just call check escalation
        // because it might have been user list cycle change that
        // forced the call to activateCallList
        checkEscalation( getOnCallRecipient() );

        // this is a bit of a premature operation, but just in case
        // its the first null activation
        getOnCallRecipient().setOnCallList(currentList.getName());
        return;
      }
      // else, the old list stays active only if it is active elsewhere
      currentList.setActive(service.isScheduleActiveElseWhere(this, lastOut));
      currentList.updateStatus();

      if( OnCallToolkit.log.isTraceOn() )
        OnCallToolkit.log.trace("Activating call list: Old On Call List: "+currentList.getName()+" "+currentList.getStatus().toString());
    }

    // if the out is set lets
    // look up the new call list and make some changes
    lastOut = (BStatusEnum)getOut().newCopy();

    if( !lastOut.isNull() )
    {
      // get the mounted list
      currentList = service.lookupList(lastOut.getEnum().getOrdinal());
      if( currentList != null )
      {
        currentList.setActive( true );
        currentList.updateStatus();

        getOnCallRecipient().setOnCallList(currentList.getName());

        if( OnCallToolkit.log.isTraceOn() )
          OnCallToolkit.log.trace("Activating call list: New On Call List: "+currentList.getName()+" "+currentList.getStatus().toString());

        // after status is worked on call doClearAndEscalate.  This clears
        // all alarms and then builds escalation contact information
        // back in on the alarms
       doClearAndEscalate(BString.DEFAULT);
      }
      else
      {
        // This is a null pointer guard.
        // if not found then something as gone wrong with the config,
        // by catching it here we can keep the alarms working
        lastOut = null;
        currentList = null;
        getOnCallRecipient().setOnCallList("");
        doClearAndEscalate(BString.DEFAULT);
      }
    }
    else
    {
      // no call list is scheduled
      lastOut = null;
      currentList = null;
      getOnCallRecipient().setOnCallList("");
      doClearAndEscalate(BString.DEFAULT);
    }

  }

  /**
   * Implement callListRemoved.
   */
  public void doCallListRemoved(BInteger ordinal) throws Exception
  {
    // remove every schedule whose effective value is the ordinal
    // of the removed call list

    if( OnCallToolkit.log.isTraceOn() )
      OnCallToolkit.log.trace("On Call List Removed: "+getOnCallRecipient().getName()+": "+ordinal);

    BComponent sch;
    String query = "bql:select from schedule:AbstractSchedule where effectiveValue.value.ordinal="+ordinal.encodeToString();
    BITable coll = (BITable)(BOrd.make(query).get(this));
    TableCursor cur = coll.cursor();
    while(cur.next())
    {
      sch = (BComponent)cur.get();
      sch.getParent().asComponent().remove(sch);
    }

    //Need to reset the call list facets as we deleted a call list
    //Need to run doActivate in order to ensure
    //the current on call list is still active
    BOnCallService service = BOnCallService.getInstance();
    if( service == null )
    {
      throw new Exception("Could not find OnCallService");
    }
    setFacets(BOnCallService.getInstance().getCallListEnumRangeFacets());
    activateCallList();

  }

  /**
   * Implement matchClearAndEscalate.
   */
  public void doMatchClearAndEscalate(BString onCallListName) throws Exception
  {
    // don't continue if onCallListName is set and a different
    // on call list is currently mounted
    if(
      !((onCallListName.getString().length() > 0) &&
        (currentList != null) &&
        (currentList.isMounted()) &&
        !(currentList.getName().equals(onCallListName.getString()))
      )
      )
    {
      if( OnCallToolkit.log.isTraceOn() )
        OnCallToolkit.log.trace("Match, clear and escalate alarm: "+onCallListName);
      doClearAndEscalate(BString.DEFAULT);
    }
  }

  /**
   * Implement clearAndEscalate.
   */
  public void doClearAndEscalate(BString extraAlarmClassName) throws Exception
  {
    // clear the on call data of all unacknowledged alarms of this
    // recipient, route them again and check escalation

    // update alarms that use the alarm class of this on call recipient
    String alarmPredicate = getOnCallRecipient().buildAlarmClassPredicate(extraAlarmClassName.getString());
    String alarmQuery = alarmPredicate + " and not isAcknowledged";
    BITable coll = (BITable)(BOrd.make(alarmQuery).get(this));
    TableCursor cursor = coll.cursor();

    BAlarmService alarmSrv = (BAlarmService)Sys.getService(BAlarmService.TYPE);

    // gather all the alarms together so they don't change out from under
    // the single cursor
    Array recArray = new Array(BAlarmRecord.class);
    while(cursor.next())
    {
      recArray.add( ((BObject)cursor.get()).asValue().newCopy());
    }
    cursor.close();

    BConsoleRecipient[] consoleRecipients = null;
    BStationRecipient[] stationRecipients = null;
    BAlarmRecord[] records = (BAlarmRecord[])recArray.trim();
    try (AlarmDbConnection conn = alarmSrv.getAlarmDb().getDbConnection(null))
    {
      for( int i = 0; i < records.length; i++)
      {
        String[] keys =
          {
            "OnCallRecipient",
            "OnCallList",
            "OnCallStartTime",
            "OnCallUser",
            "OnCallContact",
            "OnCallListPriority"
          };

        BIDataValue[] values =
          {
            BString.DEFAULT,
            BString.DEFAULT,
            BAbsTime.NULL,
            BString.DEFAULT,
            BString.DEFAULT,
            BInteger.make(-1)
          };

        // create the new facets object.  Merging it with the existing alarm data preserves the other keys
        BFacets fcts = BFacets.make(keys, values);

        records[i].setAlarmData(BFacets.make(records[i].getAlarmData(), fcts));
        records[i].setLastUpdate(BAbsTime.now());

        // update the alarm record in the database.
        conn.update(records[i]);

        if( OnCallToolkit.log.isTraceOn() )
          OnCallToolkit.log.trace("Clear and escalate alarm: "+records[i].getUuid().encodeToString());

        // gather consoleRecipients once
        if( consoleRecipients == null )
        {
          consoleRecipients = getOnCallRecipient().getLinkedConsoleRecipients();
        }

        // route the new escalation update the alarm to the recipients immediately
        for( int j = 0; j < consoleRecipients.length; j++ )
        {
          consoleRecipients[j].routeAlarm(records[i]);
        }

        // gather stationRecipients once
        if( stationRecipients == null )
        {
          stationRecipients = getOnCallRecipient().getLinkedStationRecipients();
        }

        // route the new escalation update the alarm to the recipients immediately
        for( int j = 0; j < stationRecipients.length; j++ )
        {
          stationRecipients[j].routeAlarm(records[i]);
        }
      }
    }
    // check escalation for the cleared alarms
    checkEscalation( getOnCallRecipient() );
  }


  /**
   * This method is called by BOnCallRecipient
   */
  void routeAlarm(BAlarmRecord record, BOnCallRecipient recipient)
  {
    // route the alarm via the call list.
    if( (currentList != null) && currentList.isMounted() )
    {
      currentList.routeAlarm(record, recipient);
    }
  }


  /**
   * This method is called by BOnCallRecipient
   */
  void checkEscalation(BOnCallRecipient rec)
  {
    if( (currentList != null) && currentList.isMounted() )
    {
      currentList.checkEscalation( rec );
    }
  }


  /**
   * Cast parent
   */
  public BOnCallRecipient getOnCallRecipient()
  {
    return (BOnCallRecipient)getParent();
  }


//////////////////////////////////////////////////////////////////
// Private Data
//////////////////////////////////////////////////////////////////

  private BStatusEnum lastOut = null; // keep the 'out' value
  private BOnCallList currentList = null; // keep the currently mounted call list

}
