package com.tridium.oncall.util;

import com.tridium.oncall.BOnCallList;
import com.tridium.oncall.BOnCallRecipient;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The struct used to output user recipient events.  The concept is just to capture
 * the names so that even if there is a rename nothing will break here.
 */
public final class BOnCallContactUserEventInfo
  extends BStruct
  implements Comparable
{

////////////////////////////////////////////
// Property "onCallRecipient"
////////////////////////////////////////////

  /**
   * Slot for the <code>onCallRecipient</code> property.
   * @see #getOnCallRecipient
   * @see #setOnCallRecipient
   */
  public static final Property onCallRecipient = newProperty(0, "", null);

  /**
   * Get the <code>onCallRecipient</code> property.
   * @see #onCallRecipient
   */
  public String getOnCallRecipient() { return getString(onCallRecipient); }

  /**
   * Set the <code>onCallRecipient</code> property.
   * @see #onCallRecipient
   */
  public void setOnCallRecipient(String v) { setString(onCallRecipient, v, null); }

////////////////////////////////////////////
// Property "onCallList"
////////////////////////////////////////////

  /**
   * Slot for the <code>onCallList</code> property.
   * @see #getOnCallList
   * @see #setOnCallList
   */
  public static final Property onCallList = newProperty(0, "", null);

  /**
   * Get the <code>onCallList</code> property.
   * @see #onCallList
   */
  public String getOnCallList() { return getString(onCallList); }

  /**
   * Set the <code>onCallList</code> property.
   * @see #onCallList
   */
  public void setOnCallList(String v) { setString(onCallList, v, null); }

////////////////////////////////////////////
// Property "priority"
////////////////////////////////////////////

  /**
   * Slot for the <code>priority</code> property.
   * @see #getPriority
   * @see #setPriority
   */
  public static final Property priority = newProperty(0, "", null);

  /**
   * Get the <code>priority</code> property.
   * @see #priority
   */
  public String getPriority() { return getString(priority); }

  /**
   * Set the <code>priority</code> property.
   * @see #priority
   */
  public void setPriority(String v) { setString(priority, v, null); }

////////////////////////////////////////////
// Property "start"
////////////////////////////////////////////

  /**
   * Slot for the <code>start</code> property.
   * @see #getStart
   * @see #setStart
   */
  public static final Property start = newProperty(0, BAbsTime.NULL, null);

  /**
   * Get the <code>start</code> property.
   * @see #start
   */
  public BAbsTime getStart() { return (BAbsTime)get(start); }

  /**
   * Set the <code>start</code> property.
   * @see #start
   */
  public void setStart(BAbsTime v) { set(start, v, null); }

////////////////////////////////////////////
// Property "end"
////////////////////////////////////////////

  /**
   * Slot for the <code>end</code> property.
   * @see #getEnd
   * @see #setEnd
   */
  public static final Property end = newProperty(0, BAbsTime.NULL, null);

  /**
   * Get the <code>end</code> property.
   * @see #end
   */
  public BAbsTime getEnd() { return (BAbsTime)get(end); }

  /**
   * Set the <code>end</code> property.
   * @see #end
   */
  public void setEnd(BAbsTime v) { set(end, v, null); }

///////////////////////////////////////////
// Type
///////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnCallContactUserEventInfo.class);

///////////////////////////////////////////
// Constructor
///////////////////////////////////////////

  public BOnCallContactUserEventInfo()
  {
  }

  /**
   * Stores display names resolved with cx, so the text follows that context. rec and list must be
   * non-null. priority is the text from the list's priority list for the user.
   */
  public BOnCallContactUserEventInfo(BOnCallRecipient rec, BOnCallList list, String priority, BAbsTime start, BAbsTime end, Context cx)
  {
    setOnCallRecipient(rec.getDisplayName(cx));
    setOnCallList(list.getDisplayName(cx));
    setPriority(priority);
    setStart(start);
    setEnd(end);
  }

  /**
   * Orders by start time only. Array.sort in ReportUtil relies on this to put report events in
   * time order.
   */
  public int compareTo(Object obj)
  {
    BOnCallContactUserEventInfo event = (BOnCallContactUserEventInfo)obj;
    // Events with the same start compare as 0 even when recipient, list or end differ. Their order
    // after sorting is not set by this method.
    if (getStart().equals(event.getStart()))
    {
      return 0;
    }
    else if (getStart().isBefore(event.getStart()))
    {
      return -1;
    }
    else
    {
      return 1;
    }
  }

  /**
   * Priority is not included.
   */
  public String toDebugString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("Event rec: ");
    buff.append(getOnCallRecipient());
    buff.append(" list -> ");
    buff.append(getOnCallList());
    buff.append(" start -> ");
    buff.append(getStart().toString());
    buff.append(" end -> ");
    buff.append(getEnd().toString());
    return buff.toString();
  }

}
