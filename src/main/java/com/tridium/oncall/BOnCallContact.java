package com.tridium.oncall;

import com.tridium.alarm.user.BIUserAlarmRecipient;
import com.tridium.oncall.util.OnCallToolkit;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;

/**
 * BOnCallContact represents a contact in the OnCall system.  It links
 * a baja:User with an alarm:IUserAlarmRecipient from the station.
 */
public final class
        BOnCallContact
        extends BComponent
        implements BIStatus, BOnCallService.UserListener
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /**
   * The status of this contact.
   */
  public static final Property status = newProperty(67, BStatus.ok, null);

  public BStatus getStatus() {
    return (BStatus)get(status);
  }

  public void setStatus(BStatus v) { set(status, v, null); }

  /**
   * The last cause of a fault.
   */
  public static final Property lastFaultCause = newProperty(67, "", null);

  public String getLastFaultCause() {
    return getString(lastFaultCause);
  }

  public void setLastFaultCause(String v) { setString(lastFaultCause, v, null); }

  /**
   * Indicates whether the contact is enabled.
   */
  public static final Property enabled = newProperty(0, true, null);

  public boolean getEnabled() {
    return getBoolean(enabled);
  }

  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  /**
   * The alarming priority of the contact.
   */
  public static final Property priority = newProperty(0, 1, BFacets.make("min", BInteger.make(1)));

  public int getPriority() {
    return getInt(priority);
  }

  public void setPriority(int v) { setInt(priority, v, null); }

  /**
   * Used to calculate who to send an alarm to in the on call item.
   */
  public static final Property rotationMarker = newProperty(69, -1, null);

  public int getRotationMarker() {
    return getInt(rotationMarker);
  }

  public void setRotationMarker(int v) { setInt(rotationMarker, v, null); }

  /**
   * The user that this contact refers to.
   */
  public static final Property user = newProperty(0, BOrd.NULL,
    BFacets.make("fieldEditor", BString.make("wbutil:OrdSelectFE"), "queryOrd",
      BString.make("service:baja:UserService|bql:select icon.encodeToString, displayName, handleOrd, status.encodeToString from baja:User stop")));

  public BOrd getUser() {
    return (BOrd)get(user);
  }

  public void setUser(BOrd v) { set(user, v, null); }

  /**
   * The alarm recipient that this contact refers to.
   */
  public static final Property userAlarmRecipient = newProperty(0, BOrd.NULL,
    BFacets.make("fieldEditor", BString.make("wbutil:OrdSelectFE"), "queryOrd",
      BString.make("station:|slot:|bql:select icon.encodeToString, displayName, handleOrd from alarm:IUserAlarmRecipient stop")));

  public BOrd getUserAlarmRecipient() {
    return (BOrd)get(userAlarmRecipient);
  }

  public void setUserAlarmRecipient(BOrd v) { set(userAlarmRecipient, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOnCallContact.class);

  /**
   * Constructor.
   */
  public BOnCallContact()
  {
  }

  /**
   * Constructor.
   * Takes an initial priority parameter.
   */
  public BOnCallContact(int priority)
  {
    // Not running yet, so changed() does not recalculate the marker or reorder here.
    setPriority(priority);
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  @Override
  public void started() throws Exception
  {
    // Add to our UserListener.
    BOnCallService.getInstance().addUserListener(this);

    // Update our Name so that it displays properly.
    updateName();
  }

  @Override
  public void stopped() throws Exception
  {
    // We are not in the tree any longer, so we are no longer a UserListener.
    BOnCallService.getInstance().removeUserListener(this);
  }

  @Override
  public void changed(Property prop, Context cx)
  {
    // Slot changes made before start are ignored. started() calls updateName to catch up.
    if (isRunning())
    {
      if (prop == user || prop == userAlarmRecipient) // One of our slots has changed, check our Name.
      {
        // Update our name so that it is user_alarmRecipient.
        // It does not matter which one changed since this will still be correct.
        updateName();
      }

      else if (prop == priority && cx != ROTATE_CONTEXT)
      {
        updateRotationMarker(true);

        // Call reorder on the parent to put this where it belongs.
        ((BOnCallList)getParent()).startReorderTimer();
      }

      else if (prop == enabled)
      {
        updateDisabledStatus(); // Reflect the enabled state in our status.
      }
    }
  }

  @Override
  public boolean isParentLegal(BComponent parent)  {
    // Code here casts getParent() to BOnCallList, so only that parent type is allowed.
    return (parent instanceof BOnCallList);
  }

  @Override
  public BIcon getIcon()
  {
    return icon;
  }

////////////////////////////////////////////////////////////////
// Functionality
////////////////////////////////////////////////////////////////

  /**
   * Figure out how our name should look.
   * This will also make sure that the recipient and user
   * are ok.
   */
  private void updateName()
  {
    // Cached state is cleared first so that a failed lookup leaves null references and the "null"
    // text, not stale values.
    currentUser = null;
    currentUserName = NULL_TEXT;
    String recName = NULL_TEXT;
    boolean userOk = false;

    try
    {
      if (!getUser().isNull())
      {
        currentUser = (BUser)getUser().get(this);
        currentUserName = currentUser.getName();
        userOk = true;
      }
      else
      {
        setStatus(BStatus.fault);
        setLastFaultCause("User is set to null");
        OnCallToolkit.log.error(getName() + ": " + getLastFaultCause());
      }
    }
    catch (UnresolvedException e)
    {
      setStatus(BStatus.fault);
      setLastFaultCause("Could not find User");
      OnCallToolkit.log.error(getName() + ": " + getLastFaultCause());
    }

    currentRec = null;
    try
    {
      if (!getUserAlarmRecipient().isNull())
      {
        currentRec = (BIUserAlarmRecipient)getUserAlarmRecipient().get(this);
        recName = ((BComponent)currentRec).getName();
        if (userOk)
        {
          // Status becomes ok only when both the user and the recipient resolve. Otherwise the
          // fault set earlier stays, and lastFaultCause holds the last failure.
          setStatus(BStatus.ok);
        }
      }
      else
      {
        setStatus(BStatus.fault);
        setLastFaultCause("Alarm Recipient is set to null");
        OnCallToolkit.log.error(getName() + ": " + getLastFaultCause());
      }
    }
    catch (UnresolvedException e)
    {
      setStatus(BStatus.fault);
      setLastFaultCause("Could not find Alarm Recipient");
      OnCallToolkit.log.error(getName() + ": " + getLastFaultCause());
    }

    // The name is the escaped user and recipient names joined by "_", with "null" for either one
    // that is unset or unresolved, e.g. "null_Email".
    String newName = SlotPath.escape(currentUserName + "_" + recName);
    if (!newName.equals(getName()))
    {
      // Tries the bare name first, then appends 1, 2, … until a free slot is found, e.g.
      // "bob_Email" taken gives "bob_Email1".
      int count = 0;
      String temp = newName;

      while (true)
      {
        if (count > 0)
        {
          temp = newName + String.valueOf(count);
        }

        // Stops without renaming when a suffixed candidate is already this contact's own name, so
        // a restart does not shift a contact from "bob_Email1" to "bob_Email2".
        if (temp.equals(getName()))
        {
          break;
        }

        if (getParent().getSlot(temp) == null)
        {
          getParent().asComponent().rename(this.getPropertyInParent(), temp);
          break;
        }

        ++count;
      }
    }

    // Let the contact list update its status.
    getOnCallList().updateStatus();
  }

  /**
   * Return the user name that represents this contact.
   */
  String getCurrentUserName()
  {
    return currentUserName;
  }

  /**
   * Return the user which represents this contact.
   */
  BUser getCurrentUser()
  {
    return currentUser;
  }

  /**
   * Return the alarm recipient associated with this contact.
   */
  BIUserAlarmRecipient getCurrentUserAlarmRecipient()
  {
    return currentRec;
  }

  /**
   * Return the parent OnCallList.
   */
  private BOnCallList getOnCallList()
  {
    return (BOnCallList)getParent();
  }

  /**
   * Mark our status disabled if the parent list is disabled,
   * this contact is not enabled, or the mounted user is disabled.
   */
  void updateDisabledStatus()
  {
    boolean userDisabled = false;
    // Only a mounted user's status is consulted. A user no longer in the station never marks the
    // contact disabled.
    if ((currentUser != null) && (currentUser.isMounted()))
    {
      userDisabled = currentUser.getStatus().isDisabled();
    }

    // Disabled is set when the parent list is disabled, the contact is disabled, or the mounted
    // user is disabled, and cleared when none of these hold.
    setStatus(BStatus.makeDisabled(getStatus(), getOnCallList().getStatus().isDisabled() || !getEnabled() || userDisabled));
  }

  @Override
  public void userRemoved(String name)
  {
    // Matching is by the cached user name, so nothing is done when the user never resolved.
    if (currentUser == null) return;

    if (name.equals(currentUserName))
    {
      updateName();
    }
  }

  @Override
  public void userEnabledChanged(String userName)
  {
    if (currentUser == null) return;
    // Events for an unmounted cached user are ignored, consistent with updateDisabledStatus.
    if (!currentUser.isMounted()) return;

    if (userName.equals(currentUserName))
    {
      updateDisabledStatus();
    }
  }

  /**
   * Figure out what our rotation marker should look like.
   * The marker is recalculated when it is unset (-1) or
   * when force is true, e.g. after a priority change.
   */
  void updateRotationMarker(boolean force)
  {
    // An existing marker is kept unless it is unset (-1) or the caller forces a recalculation.
    if ((getRotationMarker() == -1) || force)
    {
      BOnCallList list = getOnCallList();
      BOnCallContact[] contacts = (BOnCallContact[])list.getChildren(BOnCallContact.class);

      // Only contacts of the same priority with a marker above zero count, so unset markers of -1
      // are ignored. For example, peer markers 2 and 5 give 6, and no such peers give 1.
      int r = 0;
      for (int i = 0; i < contacts.length; ++i)
      {
        if (contacts[i] != this && contacts[i].getPriority() == getPriority())
        {
          if ((contacts[i].getRotationMarker() > r))
          {
            r = contacts[i].getRotationMarker();
          }
        }
      }

      if (r <= -1)
      {
        r = 0;
      }

      ++r; // One higher than the highest marker among contacts of the same priority
      setRotationMarker(r);
    }
  }


////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  private static final BIcon icon = BIcon.make("module://onCall/res/onCallContact.png");
  private static final String NULL_TEXT = "null";

  private BUser currentUser = null;
  private String currentUserName = NULL_TEXT;
  private BIUserAlarmRecipient currentRec = null;

  // The context that indicates we are in a rotate operation.
  static final Context ROTATE_CONTEXT = new BasicContext();
}
