// Stand-in for the Niagara framework's BStruct: a complex of frozen values, copied whole.
package javax.baja.sys;

public abstract class BStruct
  extends BComplex
{
}
