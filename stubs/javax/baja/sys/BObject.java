// Stand-in for the Niagara framework's BObject: the root of every typed object.
package javax.baja.sys;

public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }
  public BValue asValue() { return (BValue)this; }
  public BComplex asComplex() { return (BComplex)this; }
  public BComponent asComponent() { return (BComponent)this; }
}
