// Stand-in for the Niagara framework's Slot: a named member of a complex, with flags.
package javax.baja.sys;

public abstract class Slot
{
  Slot(String name, int flags)
  {
    this.name = name;
    this.flags = flags;
  }
  public String getName() { return name; }
  public String toString() { return name; }
  String name;
  final int flags;
}
