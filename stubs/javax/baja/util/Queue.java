// Stand-in for the Niagara framework's Queue: a first-in first-out queue whose dequeue waits for work.
package javax.baja.util;

import java.util.concurrent.LinkedBlockingQueue;

public class Queue
{
  public void enqueue(Object o) { queue.add(o); }
  public Object dequeue() throws InterruptedException { return queue.take(); }
  private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();
}
