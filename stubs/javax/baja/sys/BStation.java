// Stand-in for the Niagara framework's BStation: the root of the tree; starts its services, then the tree.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.List;
import javax.baja.log.Log;

public class BStation
  extends BComponent
{
  public BStation()
  {
    attach();
  }

  public void start()
  {
    for (BAbstractService s : services(this, new ArrayList<>()))
    {
      for (Type t : s.getServiceTypes())
        Sys.register(t, s);
      try
      {
        s.serviceStarted();
      }
      catch (Exception e)
      {
        log.error("Cannot start service " + s.getType(), e);
      }
    }
    startAll();
    descendantsStartedAll();
  }

  public void stop()
  {
    stopAll();
    for (BAbstractService s : services(this, new ArrayList<>()))
    {
      try
      {
        s.serviceStopped();
      }
      catch (Exception e)
      {
        log.error("Cannot stop service " + s.getType(), e);
      }
      for (Type t : s.getServiceTypes())
        Sys.unregister(t);
    }
  }

  synchronized int nextHandle() { return ++handles; }

  private static List<BAbstractService> services(BComponent c, List<BAbstractService> found)
  {
    if (c instanceof BAbstractService)
      found.add((BAbstractService)c);
    for (Object kid : c.getChildren(BComponent.class))
      services((BComponent)kid, found);
    return found;
  }

  private int handles;
  private static final Log log = Log.getLog("sys");
}
