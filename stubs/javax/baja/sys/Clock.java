// Stand-in for the Niagara framework's Clock: invokes an action on a component after a delay, on a timer thread.
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import javax.baja.log.Log;

public final class Clock
{
  public static Ticket schedule(BComponent c, BRelTime delay, Action a, BValue arg)
  {
    return new Ticket(timer.schedule(() -> {
      try
      {
        c.invoke(a, arg, null);
      }
      catch (RuntimeException e)
      {
        Log.getLog("sys").error("Timer " + a.getName(), e);
      }
    }, delay.getMillis(), TimeUnit.MILLISECONDS));
  }

  public static final class Ticket
  {
    Ticket(ScheduledFuture<?> future) { this.future = future; }
    public void cancel() { future.cancel(false); }
    private final ScheduledFuture<?> future;
  }

  private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "Clock");
    t.setDaemon(true);
    return t;
  });
}
