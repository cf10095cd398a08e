// Stand-in for the Niagara framework's BValue: an object that can be held in a property.
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  public abstract BValue newCopy();
}
