// Stand-in for the Niagara framework's BModule: the module a class comes from, for its resources.
package javax.baja.sys;

public final class BModule
  extends BObject
{
  BModule(ClassLoader loader) { this.loader = loader; }
  public ClassLoader getClassLoader() { return loader; }
  private final ClassLoader loader;
}
