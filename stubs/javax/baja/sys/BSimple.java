// Stand-in for the Niagara framework's BSimple: an immutable value, its own copy.
package javax.baja.sys;

public abstract class BSimple
  extends BValue
{
  public BValue newCopy() { return this; }
}
