// Stand-in for the Niagara framework's Invocation: a Runnable that invokes an action on a component.
package javax.baja.util;

import javax.baja.log.Log;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public class Invocation
  implements Runnable
{
  public Invocation(BComponent component, Action action, BValue arg, Context cx)
  {
    this.component = component;
    this.action = action;
    this.arg = arg;
    this.cx = cx;
  }

  public void run()
  {
    try
    {
      component.doInvoke(action, arg, cx);
    }
    catch (Exception e)
    {
      Log.getLog("sys").error("Invoking " + action.getName() + " on " + component.toPathString(), e);
    }
  }

  private final BComponent component;
  private final Action action;
  private final BValue arg;
  private final Context cx;
}
