// Stand-in for the Niagara framework's Worker: runs each Runnable it dequeues, logging failures, until interrupted.
package javax.baja.util;

import javax.baja.log.Log;

public class Worker
  implements Runnable
{
  public Worker(Queue queue) { this.queue = queue; }

  public void run()
  {
    while (true)
    {
      Runnable r;
      try
      {
        r = (Runnable)queue.dequeue();
      }
      catch (InterruptedException e)
      {
        return;
      }
      try
      {
        r.run();
      }
      catch (Throwable t)
      {
        Log.getLog("sys").error("Worker failure", t);
      }
    }
  }

  private final Queue queue;
}
