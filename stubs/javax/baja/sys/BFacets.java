// Stand-in for the Niagara framework's BFacets: an immutable, ordered map of keys to values.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.data.BIDataValue;

public final class BFacets
  extends BSimple
{
  public static final String TRUE_TEXT = "trueText";
  public static final String FALSE_TEXT = "falseText";
  public static final BFacets DEFAULT = new BFacets();

  public static BFacets make(String k, BIDataValue v) { return make(new String[] { k }, new BIDataValue[] { v }); }
  public static BFacets make(String k1, BIDataValue v1, String k2, BIDataValue v2) { return make(new String[] { k1, k2 }, new BIDataValue[] { v1, v2 }); }
  public static BFacets make(String[] keys, BIDataValue[] values)
  {
    BFacets f = new BFacets();
    for (int i = 0; i < keys.length; i++)
      f.map.put(keys[i], (BObject)values[i]);
    return f;
  }
  public static BFacets make(BFacets a, BFacets b)
  {
    BFacets f = new BFacets();
    f.map.putAll(a.map);
    f.map.putAll(b.map);
    return f;
  }
  public static BFacets makeEnum(BEnumRange range)
  {
    BFacets f = new BFacets();
    f.map.put("range", range);
    return f;
  }

  public BObject get(String key) { return map.get(key); }
  public String gets(String key, String def) { BObject v = get(key); return v == null ? def : v.toString(); }
  public int geti(String key, int def) { BObject v = get(key); return v instanceof BInteger ? ((BInteger)v).getInt() : def; }
  public String toDebugString() { return map.toString(); }
  public String toString() { return toDebugString(); }

  private final Map<String, BObject> map = new LinkedHashMap<>();
}
