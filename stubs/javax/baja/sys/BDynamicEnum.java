// Stand-in for the Niagara framework's BDynamicEnum: an enum value made from any ordinal.
package javax.baja.sys;

public final class BDynamicEnum
  extends BEnum
{
  public static BDynamicEnum make(int ordinal) { return new BDynamicEnum(ordinal); }
  private BDynamicEnum(int ordinal) { this.ordinal = ordinal; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return String.valueOf(ordinal); }
  private final int ordinal;
}
