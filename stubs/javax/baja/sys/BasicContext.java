// Stand-in for the Niagara framework's BasicContext: a plain context, known by its identity.
package javax.baja.sys;

public class BasicContext
  implements Context
{
}
