package com.tridium.oncall.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BWorker;
import javax.baja.util.IFuture;
import javax.baja.util.Queue;
import javax.baja.util.Worker;

/**
 * BOnCallWorker is a BWorker that processes On Call work in the background
 * from its own queue.
 */
public final class BOnCallWorker
  extends BWorker
{
////////////////////////////////////////////
// Type
////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BOnCallWorker.class);

////////////////////////////////////////////
// Worker
////////////////////////////////////////////

  /**
   * Post a runnable job to the queue.  Always returns null.
   */
  public final IFuture post(Runnable r)
  {
    // The job runs later on the worker thread, in queue order.
    queue.enqueue(r);
    // No future is returned, so callers cannot wait on the job through this value.
    return null;
  }

  /**
   * Return the worker for the queue, creating it on first use.
   */
  public final Worker getWorker()
  {
    // Created lazily, on the first call, around the queue that post fills.
    if (worker == null)
    {
      worker = new Worker(queue);
    }
    return worker;
  }

  /**
   * Get name of worker thread to be used.
   */
    protected String getWorkerThreadName()
    {
        // A worker in slot "worker" under a service named "OnCallService" gives the thread name
        // "OnCallWorker:OnCallService:worker". This needs a parent.
        return "OnCallWorker:" + getParent().getName() + ":" + getName();
    }

////////////////////////////////////////////
// Attributes
////////////////////////////////////////////

  private Queue queue = new Queue();
  private Worker worker = null;
}
