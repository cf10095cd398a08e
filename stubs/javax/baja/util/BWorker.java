// Stand-in for the Niagara framework's BWorker: a component running its Worker on a thread while it runs.
package javax.baja.util;

import javax.baja.sys.BComponent;

public abstract class BWorker
  extends BComponent
{
  public abstract Worker getWorker();
  public abstract IFuture post(Runnable r);
  protected String getWorkerThreadName() { return "Worker:" + getName(); }

  public void started() throws Exception
  {
    thread = new Thread(getWorker(), getWorkerThreadName());
    thread.setDaemon(true);
    thread.start();
  }

  public void stopped() throws Exception { thread.interrupt(); }

  private Thread thread;
}
