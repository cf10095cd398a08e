// Stand-in for the Niagara framework's BComponent: a node of the station tree with callbacks, actions and links.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.spy.SpyWriter;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

public class BComponent
  extends BComplex
{
  /**
   * Both newAction forms ignore the default argument and the facets and keep only the flags, while
   * the public factories record them on the action.
   */
  public static Action newAction(int flags, BValue def, BFacets facets) { return new Action(flags); }
  public static Action newAction(int flags, BFacets facets) { return new Action(flags); }
  public static Topic newTopic(int flags) { return new Topic(flags); }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public void remove(BComponent c) { remove(c.getPropertyInParent()); }

  /**
   * Any property is removed here, frozen or not, whereas the public BComponent throws
   * FrozenSlotException when asked to remove a frozen slot.
   */
  public void remove(Property p)
  {
    BValue old;
    synchronized (this)
    {
      slots.remove(p);
      old = values.remove(p);
    }
    if (old instanceof BComponent)
      ((BComponent)old).detach();
    if (old instanceof BLink)
      ((BLink)old).unlink();
    removed(p, old, null);
  }

  /**
   * The new name is set with no check for frozen slots, duplicates or illegal names, all of which
   * the public rename rejects with exceptions.
   */
  public void rename(Property p, String name)
  {
    String oldName = p.name;
    synchronized (this)
    {
      p.name = name;
    }
    renamed(p, oldName, null);
  }

  public void reorder(Property[] order, Context cx)
  {
    synchronized (this)
    {
      slots.removeAll(Arrays.asList(order));
      slots.addAll(Arrays.asList(order));
    }
    reordered(cx);
  }

  /**
   * The children of that class in slot order, as an array of that class.
   */
  public Object[] getChildren(Class c)
  {
    List<Object> kids = new ArrayList<>();
    synchronized (this)
    {
      for (Slot s : slots)
        if (c.isInstance(values.get(s)))
          kids.add(values.get(s));
    }
    return kids.toArray((Object[])java.lang.reflect.Array.newInstance(c, 0));
  }

  public boolean isParentLegal(BComponent parent) { return true; }
  public boolean isMounted() { return station != null; }
  public boolean isRunning() { return running; }

  public BOrd getHandleOrd()
  {
    return station == null ? BOrd.NULL : BOrd.make("h:" + Integer.toHexString(handle));
  }

  /** Placed under a parent: mounted under a station, started under a running parent. */
  void attach()
  {
    BComplex root = this;
    while (root.getParent() != null)
      root = root.getParent();
    if (root instanceof BStation)
      mount((BStation)root);
    if (getParent() instanceof BComponent && ((BComponent)getParent()).isRunning())
    {
      startAll();
      descendantsStartedAll();
    }
  }

  void detach()
  {
    if (running)
      stopAll();
    mount(null);
  }

  private void mount(BStation st)
  {
    synchronized (this)
    {
      station = st;
      if (st != null && handle == 0)
        handle = st.nextHandle();
    }
    for (BComponent c : kids())
      c.mount(st);
  }

  void startAll()
  {
    running = true;
    try
    {
      started();
    }
    catch (Exception e)
    {
      log.error("Cannot start " + toPathString(), e);
    }
    for (BComponent c : kids())
      c.startAll();
  }

  void descendantsStartedAll()
  {
    for (BComponent c : kids())
      c.descendantsStartedAll();
    try
    {
      descendantsStarted();
    }
    catch (Exception e)
    {
      log.error("Cannot start " + toPathString(), e);
    }
  }

  void stopAll()
  {
    for (BComponent c : kids())
      c.stopAll();
    running = false;
    try
    {
      stopped();
    }
    catch (Exception e)
    {
      log.error("Cannot stop " + toPathString(), e);
    }
  }

  private BComponent[] kids() { return (BComponent[])getChildren(BComponent.class); }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  public void changed(Property p, Context cx) {}
  public void added(Property p, Context cx) {}
  public void removed(Property p, BValue oldValue, Context cx) {}
  public void renamed(Property p, String oldName, Context cx) {}
  public void reordered(Context cx) {}
  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void descendantsStarted() throws Exception {}

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public BValue invoke(Action a, BValue arg, Context cx)
  {
    if ((getFlags(a) & Flags.ASYNC) != 0)
    {
      post(a, arg, cx);
      return null;
    }
    try
    {
      return doInvoke(a, arg, cx);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  public IFuture post(Action a, BValue arg, Context cx)
  {
    new Invocation(this, a, arg, cx).run();
    return null;
  }

  /**
   * Call the public do&lt;Action&gt; method taking (), (arg), (arg, Context) or (Context).
   */
  public BValue doInvoke(Action a, BValue arg, Context cx) throws Exception
  {
    String name = "do" + Character.toUpperCase(a.getName().charAt(0)) + a.getName().substring(1);
    for (Method m : getClass().getMethods())
      if (m.getName().equals(name))
      {
        Class<?>[] p = m.getParameterTypes();
        Object[] args = p.length == 2 ? new Object[] { arg, cx } : p.length == 0 ? new Object[0]
          : p[0] == Context.class ? new Object[] { cx } : new Object[] { arg };
        try
        {
          return (BValue)m.invoke(this, args);
        }
        catch (InvocationTargetException e)
        {
          throw e.getCause() instanceof Exception ? (Exception)e.getCause() : e;
        }
      }
    throw new NoSuchMethodException(name);
  }

////////////////////////////////////////////////////////////////
// Links
////////////////////////////////////////////////////////////////

  public void linkTo(BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    LinkCheck check = doCheckLink(source, sourceSlot, targetSlot, null);
    if (!check.isValid())
      throw new IllegalArgumentException(check.getInvalidReason());
    BLink link = new BLink(source, sourceSlot.getName(), targetSlot.getName());
    synchronized (source)
    {
      source.knobs.add(new Knob(link, this));
    }
    add(null, link);
  }

  protected LinkCheck doCheckLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx)
  {
    return LinkCheck.makeValid();
  }

  public void fire(Topic t, BValue v)
  {
    for (Knob k : getKnobs(t))
    {
      BComponent target = k.getTargetComponent();
      target.invoke((Action)target.getSlot(k.link.getTargetSlotName()), v, null);
    }
  }

  /** The links into that slot of this. */
  public BLink[] getLinks(Slot s)
  {
    List<BLink> links = new ArrayList<>();
    for (Object o : getChildren(BLink.class))
      if (((BLink)o).getTargetSlotName().equals(s.getName()))
        links.add((BLink)o);
    return links.toArray(new BLink[0]);
  }

  /** The links out of that slot of this. */
  public synchronized Knob[] getKnobs(Slot s)
  {
    List<Knob> out = new ArrayList<>();
    for (Knob k : knobs)
      if (k.link.getSourceSlotName().equals(s.getName()))
        out.add(k);
    return out.toArray(new Knob[0]);
  }

  public BIcon getIcon() { return null; }

  public void spy(SpyWriter out) throws Exception {}

  final List<Knob> knobs = new ArrayList<>();
  private volatile boolean running;
  private BStation station;
  private int handle;
  private static final Log log = Log.getLog("sys");
}
