package com.tridium.oncall;

import com.tridium.alarm.AlarmUtil;
import com.tridium.alarm.BConsoleRecipient;
import com.tridium.alarm.BStationRecipient;
import com.tridium.oncall.util.OnCallToolkit;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.Array;
import javax.baja.spy.SpyWriter;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Knob;
import javax.baja.sys.LinkCheck;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Lexicon;

/**
 * BOnCallRecipient is a recipient that routes an alarm to different
 * IAlarmRecipients, based on the BOnCallSchedule.
 *
 */
public final class BOnCallRecipient
  extends BAlarmRecipient
{
  /*-
   class BOnCallRecipient
   {
     properties
     {
       enabled : BStatusBoolean
         min: BBoolean
         default: {[true]}
         flags: summary
       onCallList : BString 
        default: {[]}
        transient
        flags: readonly, summary
       onCallListSchedule : BOnCallSchedule
         default: {[new BOnCallSchedule()]}
       escalationDelay: BRelTime
         default: {[BRelTime.makeMinutes(30)]}        
       checkEscalationDelay: BRelTime
         default: {[BRelTime.makeMinutes(3)]}
         flags: hidden
     }
     actions
     {
       handleAlarm(record:BAlarmRecord)
         flags: hidden, async
       checkEscalation()
         flags: hidden, async
     }
   }
   +*/

/*+ <BEGIN GENERATED CODE - DO NOT EDIT BETWEEN THESE LINES> +*/
  //region Property "enabled"
  public BStatusBoolean getEnabled() { return (BStatusBoolean)get(enabled); }
  public void setEnabled(BStatusBoolean v) { set(enabled, v, null); }
  public static final Property enabled = newProperty(Flags.SUMMARY, new BStatusBoolean(true), null);
  //endregion

  //region Property "onCallList"
  public String getOnCallList() { return getString(onCallList); }
  public void setOnCallList(String v) { setString(onCallList, v, null); }
  public static final Property onCallList = newProperty(Flags.TRANSIENT|Flags.READONLY|Flags.SUMMARY, "", null);
  //endregion

  //region Property "onCallListSchedule"
  public BOnCallSchedule getOnCallListSchedule() { return (BOnCallSchedule)get(onCallListSchedule); }
  public void setOnCallListSchedule(BOnCallSchedule v) { set(onCallListSchedule, v, null); }
  public static final Property onCallListSchedule = newProperty(0, new BOnCallSchedule(), null);
  //endregion

  //region Property "escalationDelay"
  public BRelTime getEscalationDelay() { return (BRelTime)get(escalationDelay); }
  public void setEscalationDelay(BRelTime v) { set(escalationDelay, v, null); }
  public static final Property escalationDelay = newProperty(0, BRelTime.makeMinutes(30), null);
  //endregion

  //region Property "checkEscalationDelay"
  public BRelTime getCheckEscalationDelay() { return (BRelTime)get(checkEscalationDelay); }
  public void setCheckEscalationDelay(BRelTime v) { set(checkEscalationDelay, v, null); }
  public static final Property checkEscalationDelay = newProperty(Flags.HIDDEN, BRelTime.makeMinutes(3), null);
  //endregion

  //region Action "handleAlarm"
  public void handleAlarm(BAlarmRecord record) { invoke(handleAlarm, record, null); }
  public static final Action handleAlarm = newAction(Flags.HIDDEN|Flags.ASYNC, new BAlarmRecord(), null);
  //endregion

  //region Action "checkEscalation"
  public void checkEscalation() { invoke(checkEscalation, null, null); }
  public static final Action checkEscalation = newAction(Flags.HIDDEN|Flags.ASYNC, null);
  //endregion

  //region Type
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnCallRecipient.class);
  //endregion

/*+ <END GENERATED CODE - DO NOT EDIT AREA BETWEEN THESE LINES> +*/
  /**
   * Service Lifecycle.
   *
   * @throws Exception if failed to started successfully
   */
  @Override
  public void started() throws Exception
  {
    BOnCallService.getInstance().registerOnCallRecipient(this);
  }

  /**
   * Service Lifecycle.
   *
   * @throws Exception if failed to started successfully
   */
  @Override
  public void descendantsStarted() throws Exception
  {
    synchronized( checkMon )
    {
      if( checkTicket != null )
      {
        checkTicket.cancel();
      }
      checkTicket = Clock.schedule(this, getCheckEscalationDelay(), checkEscalation, null);
    }
  }

  /**
   * Service Lifecycle.
   *
   * @throws Exception if failed to stop successfully
   */
  @Override
  public void stopped() throws Exception
  {
    synchronized( checkMon )
    {
      if( checkTicket != null )
      {
        checkTicket.cancel();
        checkTicket = null;
      }
    }
    BOnCallService.getInstance().unregisterOnCallRecipient(this);
  }

  /**
   *  Override post to dispatch actions to the multi-threaded pool.
   *
   */
  @Override
  public IFuture post(Action action, BValue arg, Context cx)
  {
    if( action == checkEscalation || action == handleAlarm )
    {
      return BOnCallService.getInstance().getWorker().post(new Invocation(this, action, arg, cx));
    }
    return super.post(action, arg, cx);
  }


  /**
   * Check links to the routeAlarm slot: the source must be an alarm
   * class which is not already linked to an on call recipient.
   */
  @Override
  protected LinkCheck doCheckLink(BComponent source,
                                  Slot sourceSlot,
                                  Slot targetSlot,
                                  Context cx)
  {
    // only check the alarm slot
    if( targetSlot != routeAlarm )
    {
      return LinkCheck.makeValid();
    }

    if( (source instanceof BAlarmClass) || (sourceSlot == BAlarmClass.alarm) )
    {
       Knob[] knobs = source.getKnobs(BAlarmClass.alarm);
       boolean foundOnCallRecipient = false;
       for( int i = 0; i < knobs.length; i++ )
       {
         if( knobs[i].getTargetOrd().get(this) instanceof BOnCallRecipient )
         {
           // there should only be one on call recipient per alarm class
           foundOnCallRecipient = true;
           break;
         }
       }
       if( foundOnCallRecipient )
       {
         return LinkCheck.makeInvalid(Lexicon.make(Sys.getModuleForClass(getClass()), cx).getText("linkCheck.onlyLinkAlarmClassToOneOnCallRecipient"));
       }
    }
    else
    {
      return LinkCheck.makeInvalid(Lexicon.make(Sys.getModuleForClass(getClass()), cx).getText("linkCheck.notLinkedToAlarmClass"));
    }
    return LinkCheck.makeValid();
  }




  /**
   * If a link to the routeAlarm slot is added
   * then clear all alarms and start the activation process over
   */
  public void added(Property property, Context context)
  {
    if( isRunning() && property.getType().is(BLink.TYPE) )
    {
      BLink link = (BLink)get(property);
      if( link.getTargetSlotName().equals(routeAlarm.getName()) )
      {
        getOnCallListSchedule().clearAndEscalate(BString.DEFAULT);
      }
    }

  }


  /**
   * If a link from an alarm class to the routeAlarm slot is removed
   * then clear all alarms and start the activation process over
   */
  public void removed(Property property, BValue oldValue, Context context)
  {
    if( isRunning() && property.getType().is(BLink.TYPE) )
    {
      BLink link = (BLink)oldValue;
      BObject o = link.getSourceOrd().get(this);
      if( o instanceof BAlarmClass )
      {
        if( link.getTargetSlotName().equals(routeAlarm.getName()) )
        {
          getOnCallListSchedule().clearAndEscalate(BString.make(o.asComplex().getName()));
        }
      }
    }
  }

  /**
   * Changed
   *
   * @param p changed property
   * @param cx the context
   */
  @Override
  public void changed(Property p, Context cx)
  {
    if( isRunning() )
    {
      if( p == checkEscalationDelay )
      {
        synchronized( checkMon )
        {
          if( checkTicket != null )
          {
            checkTicket.cancel();
          }
          checkTicket = Clock.schedule(this, getCheckEscalationDelay(), checkEscalation, null);
        }
      }
    }

  }


  /**
   * Implement handleAlarm.
   */
  public void doHandleAlarm(BAlarmRecord alarmRecord)
  {
    // only route alarms while enabled is true
    BStatusBoolean enabledStat = getEnabled();
    if( enabledStat.getStatus().isNull() )
    {
      return;  // a null status is treated as disabled
    }
    if( enabledStat.getValue() == false )
    {
      return;
    }

    // If there is a fault cause then don't send the alarm
    if( BOnCallService.getInstance().isFatalFault() )
    {
      return;
    }

    // acknowledged alarms are not routed
    if( alarmRecord.isAcknowledged() )
    {
      return;
    }

    // call off to the schedule to do the processing
    getOnCallListSchedule().routeAlarm(alarmRecord, this);

  }

  /**
   * Returns all BConsoleRecipients linked to the alarm classes
   * which are linked to this recipient.
   */
  BConsoleRecipient[] getLinkedConsoleRecipients()
  {
    return (BConsoleRecipient[])getLinkedComponents(BConsoleRecipient.TYPE);
  }

  /**
   * Returns all BStationRecipients linked to the alarm classes
   * which are linked to this recipient.
   */
  BStationRecipient[] getLinkedStationRecipients()
  {
    return (BStationRecipient[])getLinkedComponents(BStationRecipient.TYPE);
  }

  private Object[] getLinkedComponents(Type t)
  {
    Array ar = new Array(t.getTypeClass());
    BLink[] links = getLinks(routeAlarm);
    for( int i = 0; i < links.length; i++ )
    {
      if( links[i].getSourceComponent() instanceof BAlarmClass )
      {
        BAlarmClass cls = (BAlarmClass)links[i].getSourceComponent();
        Knob[] knobs = cls.getKnobs(BAlarmClass.alarm);
        for( int j = 0; j < knobs.length; j++ )
        {
          if( knobs[j].getTargetComponent().getType().is( t ) )
          {
            ar.add(knobs[j].getTargetComponent());
          }
        }
      }
    }
    return ar.trim();
  }


  /**
   * Implement checkEscalation.
   */
  public void doCheckEscalation()
  {
    try
    {
      // If there is a fault cause then don't run check escalation
      if( !BOnCallService.getInstance().isFatalFault() )
      {
        getOnCallListSchedule().checkEscalation( this );
      }
    }
    catch( Exception e )
    {
      OnCallToolkit.log.error("Checking escalation",e);
    }
    finally
    {
      synchronized( checkMon )
      {
        if( checkTicket != null )
        {
          checkTicket.cancel();
        }
        checkTicket = Clock.schedule(this, getCheckEscalationDelay(), checkEscalation, null);
      }
    }
  }

  /**
   * Builds an alarm query predicate to retrieve all the alarms associated with this recipient.
   * @return an alarm query predicate
   */
  String buildAlarmClassPredicate()
  {
    return buildAlarmClassPredicate( "" );
  }

  /**
   * Builds an alarm query predicate to retrieve all the alarms associated with this recipient
   * and an additional alarm class.
   *
   * @param extraAlarmClass a String containing the alarm class name.
   * @return an alarm query predicate
   */
  String buildAlarmClassPredicate( String extraAlarmClass)
  {
    String alarmClasses =
      AlarmUtil.make((BAlarmService)Sys.getService(BAlarmService.TYPE)).getInitialAlarmQuery(this);

    StringBuilder sb = new StringBuilder(alarmClasses);
    if( !extraAlarmClass.isEmpty() )
    {
      sb.append(" or (alarmClass='");
      sb.append(extraAlarmClass);
      sb.append("')");
    }

    return sb.toString();
  }

  /**
   * Spy page listing the unacknowledged alarms and their on call state.
   */
  @Override
  public void spy(SpyWriter out) throws Exception
  {
    if( this.isRunning() )
    {
      out.startTable(true);
      out.w("<tr>").
          th("On Call List").
          th("On Call Contact").
          th("On Call Priority").
          th("Start Time").
          th("End Time").
          th("Remaining").
          th("Source").
          th("State").
          th("Uuid").
          w("</tr>\n");

      String alarmPredicate = buildAlarmClassPredicate();
      String alarmQuery = alarmPredicate + "and not isAcknowledged";
      BITable coll = (BITable)(BOrd.make(alarmQuery).get(this));

      TableCursor cursor = coll.cursor();
      while(cursor.next())
      {
        BAlarmRecord record = (BAlarmRecord)cursor.get();
        BAbsTime startTime = (BAbsTime)record.getAlarmData().get("OnCallStartTime");
        BAbsTime endTime = null;

        if( startTime != null )
        {
          endTime = startTime.add(this.getEscalationDelay());
        }

        if( endTime != null && (endTime.equals(BAbsTime.now()) || endTime.isAfter(BAbsTime.now())) )
        {
          BRelTime remaining = BAbsTime.now().delta(endTime);

          out.w("<tr>");
          out.td(record.getAlarmData().gets("OnCallList", ""));
          out.td(record.getAlarmData().gets("OnCallContact", ""));
          out.td(String.valueOf(record.getAlarmData().geti("OnCallListPriority", -1)));
          out.td(startTime.toTimeString(null));
          out.td(endTime.toTimeString(null));
          out.td(remaining);
          out.td(record.getSource());
          out.td(record.getSourceState());
          out.td(record.getUuid());
          out.w("</tr>\n");
        }
        else
        {
          out.w("<tr>");
          out.td(record.getAlarmData().gets("OnCallList", ""));
          out.td(record.getAlarmData().gets("OnCallContact", ""));
          out.td(String.valueOf(record.getAlarmData().geti("OnCallListPriority", -1)));
          out.td("Expired");
          out.td("Expired");
          out.td("Expired");
          out.td(record.getSource());
          out.td(record.getSourceState());
          out.td(record.getUuid());
          out.w("</tr>\n");
        }
      }
      cursor.close();

      out.endTable();
      out.w("<br />");
    }

    super.spy(out);
  }





  private Object checkMon = new Object();
  private Clock.Ticket checkTicket = null;

}
