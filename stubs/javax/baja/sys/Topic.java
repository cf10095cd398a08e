// Stand-in for the Niagara framework's Topic: a slot that fires events to its links.
package javax.baja.sys;

public final class Topic
  extends Slot
{
  Topic(int flags) { super(null, flags); }
}
