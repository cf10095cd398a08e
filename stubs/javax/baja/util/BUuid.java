// Stand-in for the Niagara framework's BUuid: a random unique id.
package javax.baja.util;

import java.util.UUID;
import javax.baja.sys.BSimple;

public final class BUuid
  extends BSimple
{
  public static BUuid make() { return new BUuid(UUID.randomUUID().toString()); }
  private BUuid(String id) { this.id = id; }
  public String encodeToString() { return id; }
  public String toString() { return id; }
  public boolean equals(Object o) { return o instanceof BUuid && ((BUuid)o).id.equals(id); }
  public int hashCode() { return id.hashCode(); }
  private final String id;
}
