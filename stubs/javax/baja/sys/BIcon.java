// Stand-in for the Niagara framework's BIcon: an icon's ord, never loaded.
package javax.baja.sys;

public final class BIcon
  extends BSimple
{
  public static BIcon make(String ord) { return new BIcon(ord); }
  private BIcon(String ord) { this.ord = ord; }
  public String toString() { return ord; }
  private final String ord;
}
