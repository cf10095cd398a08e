// Stand-in for the Niagara framework's BEnumRange: the ordinals of an enum and their tags.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BEnumRange
  extends BSimple
{
  public static BEnumRange make(int[] ordinals, String[] tags)
  {
    BEnumRange r = new BEnumRange();
    for (int i = 0; i < ordinals.length; i++)
      r.tags.put(ordinals[i], tags[i]);
    return r;
  }
  public String toString() { return tags.toString(); }
  private final Map<Integer, String> tags = new LinkedHashMap<>();
}
