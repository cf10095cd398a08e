/*
 * Builds a per-user on-call report. The user comes from a BUser or a BOnCallContact ord, and a BQL
 * query of that user's contacts with ok status yields the lists they belong to. Each registered
 * recipient's schedule is then walked day by day over the requested range, recording a
 * BOnCallContactUserEventInfo for every period whose output ordinal equals one of those lists and
 * for which the user has a non-empty priority list. The result is a component holding the user's
 * display name and the events sorted by start time. BOnCallService.getInstance() must return the
 * running service, since every lookup resolves against it.
 */
package com.tridium.oncall.util;

import com.tridium.oncall.BOnCallContact;
import com.tridium.oncall.BOnCallList;
import com.tridium.oncall.BOnCallRecipient;
import com.tridium.oncall.BOnCallSchedule;
import com.tridium.oncall.BOnCallService;

import java.util.HashSet;
import java.util.Set;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

public final class ReportUtil
{
    /**
     * The info component must carry "ord", "start" and "end" slots. Any other kind of target
     * throws an Exception naming its type.
     */
    public static BComponent createUserReport(final BComponent info, Context cx) throws Exception
    {
        final BOnCallService srv = BOnCallService.getInstance();
        BComponent comp = (BComponent)((BOrd)info.get("ord")).get(srv);
        BUser user = null;
        if (comp instanceof BUser)
            user = (BUser)comp;
        else if (comp instanceof BOnCallContact)
            user = (BUser)((BOnCallContact)comp).getUser().get(srv);
        else
            throw new Exception("Unsupported export: " + comp.getType());

        // query the contacts of this user to find the lists they belong to
        BITable coll = (BITable)BOrd.make("slot:|bql:select from onCall:OnCallContact where status.isOk and user like '" +
                                          user.getHandleOrd() + "'").get(srv);
        TableCursor cursor = coll.cursor();
        // A user with several contacts in one list would give that list several times; the set
        // keeps each parent list once.
        Set set = new HashSet();
        while (cursor.next())
        {
            BOnCallContact contact = (BOnCallContact)cursor.get();
            set.add(contact.getParent());
        }
        Object[] objs = set.toArray();
        BOnCallList[] lists = new BOnCallList[objs.length];
        // The copy goes into a typed array, so every contact parent must be a BOnCallList.
        System.arraycopy(objs, 0, lists, 0, objs.length);
        if (OnCallToolkit.log.isTraceOn())
        {
            for (int i = 0; i < lists.length; i++)
            {
                OnCallToolkit.log.trace("Found On Call List: " + SlotPath.unescape(lists[i].toPathString()));
            }
        }
        BOnCallRecipient[] recs = srv.getOnCallRecipients();
        BAbsTime start = (BAbsTime)info.get("start");
        // The range is widened to whole days, so the end date is inclusive. For example, start Tue
        // 14:30 and end Thu 09:00 become Tue 00:00 to Fri 00:00, which is three days.
        BAbsTime newStart = BAbsTime.make(start, BTime.MIDNIGHT);
        BAbsTime end = (BAbsTime)info.get("end");
        BAbsTime newEnd = BAbsTime.make(end.nextDay(), BTime.MIDNIGHT);
        Array events = new Array(BOnCallContactUserEventInfo.class);
        // Each list is checked against each recipient's schedule. Schedules whose output never
        // matches that list add nothing.
        for (int i = 0; i < lists.length; i++)
        {
            for (int j = 0; j < recs.length; j++)
            {
                searchSchedule(user, recs[j].getOnCallListSchedule(), lists[i], newStart, newEnd, events, cx);
            }
        }
        // wrap the user name and the sorted events into a component
        BComponent result = new BComponent();
        BOnCallContactUserEventInfo[] evs;

        result.add("userName", BString.make(user.getDisplayName(cx)));
        // sort() orders the events through compareTo, which compares start times only; trim()
        // sizes the array to the event count.
        evs = (BOnCallContactUserEventInfo[])events.sort().trim();
        for (int i = 0; i < evs.length; i++)
            result.add(null, evs[i]);

        return result;
    }

    private static void searchSchedule(BUser user, BOnCallSchedule schedule, BOnCallList list,
      BAbsTime start, BAbsTime end, Array events, Context cx)
    {
        BAbsTime day = start;
        BAbsTime last;
        BAbsTime next;
        BAbsTime nextDay = day.nextDay();
        BStatusEnum val;
        String pl;

        if (OnCallToolkit.log.isTraceOn())
        {
            OnCallToolkit.log.trace("Starting schedule search -> " + SlotPath.unescape(schedule.toPathString()));
        }
        // Each pass covers the half-open day [day, nextDay). A period that spans midnight is
        // therefore reported once for each day it touches.
        while (day.isBefore(end))
        {
            last = null;
            next = day;
            // last is the start of the current period and next is its end. If the schedule has no
            // further event, next becomes null and last stays the final transition of the day.
            while (next != null)
            {
                last = next;
                next = schedule.nextEvent(next);
                if (next != null)
                {
                    // An event at or after the next midnight ends the scan of this day, leaving
                    // last as the period that runs into midnight.
                    if (next.isAfter(nextDay) || next.equals(nextDay))
                    {
                        break;
                    }
                    // The output is read at the start of the period, because it holds until next.
                    val = (BStatusEnum)schedule.getOutput(last);
                    if (!val.getStatus().isNull() &&
                        val.getValue().getOrdinal() == list.getOrdinal())
                    {
                        if (OnCallToolkit.log.isTraceOn())
                        {
                            OnCallToolkit.log.trace("Found start: " +
                                                     last +
                                                    " day: " +
                                                     last.getWeekday() +
                                                    " val: " +
                                                     schedule.getOutput(last));
                            OnCallToolkit.log.trace("Found end:   " +
                                                     next +
                                                    " day: " +
                                                     next.getWeekday());
                            OnCallToolkit.log.trace("Effective: " + schedule.isEffective(last) + "\n");
                        }
                        // A list where the user has no priority entry gives an empty string, and
                        // no event is recorded for it.
                        pl = list.getPriorityList(user.getHandleOrd());
                        if (pl.length() > 0)
                        {
                            events.add(new BOnCallContactUserEventInfo(schedule.getOnCallRecipient(),
                                                           list, pl, last, next, cx));
                        }
                    }
                }
            }
            // no further event in this day, so create the end time of the last period
            next = BAbsTime.make(nextDay, BTime.MIDNIGHT);
            // This closes the day's final period at the next midnight. For example, with events at
            // 08:00 and 17:00, the loop checks 00:00–08:00 and 08:00–17:00, and this step checks
            // 17:00–24:00. With no events at all, last is still day, so the whole day is checked
            // as one period.
            val = (BStatusEnum)schedule.getOutput(last);
            if (!val.getStatus().isNull() &&
                val.getValue().getOrdinal() == list.getOrdinal())
            {
                if (OnCallToolkit.log.isTraceOn())
                {
                    OnCallToolkit.log.trace("Found start: " +
                                             last +
                                            " day: " +
                                             last.getWeekday() +
                                            " val: " +
                                             schedule.getOutput(last));
                    OnCallToolkit.log.trace("Found end:   " +
                                             next +
                                            " day: " +
                                             next.getWeekday());
                    OnCallToolkit.log.trace("Effective: " + schedule.isEffective(last) + "\n");
                }
                pl = list.getPriorityList(user.getHandleOrd());
                if (pl.length() > 0)
                {
                    events.add(new BOnCallContactUserEventInfo(schedule.getOnCallRecipient(),
                                                   list, pl, last, next, cx));
                }
            }
            day = nextDay;
            nextDay = nextDay.nextDay();
        }
        if (OnCallToolkit.log.isTraceOn())
        {
            OnCallToolkit.log.trace("Finished schedule search");
        }
    }
}
