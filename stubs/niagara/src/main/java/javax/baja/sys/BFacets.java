// Stand-in for the Niagara framework: an immutable set of named values describing a slot or a point.
package javax.baja.sys;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BFacets
  extends BValue
{
  public static final String FIELD_EDITOR = "fieldEditor";
  public static final String MAX = "max";
  public static final String MIN = "min";
  public static final String SHOW_MILLISECONDS = "showMilliseconds";
  public static final String UNITS = "units";
  public static final String PRECISION = "precision";

  public static final BFacets NULL = new BFacets(Collections.emptyMap());
  public static final BFacets DEFAULT = NULL;

  public static BFacets make(BFacets f) { return f == null ? NULL : f; }

  /** The two merged; b's values win. */
  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, BObject> m = new LinkedHashMap<>(make(a).map);
    m.putAll(make(b).map);
    return new BFacets(m);
  }

  public static BFacets make(String key, BObject value) { return make(NULL, key, value); }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2) { return make(make(k1, v1), k2, v2); }

  public static BFacets make(String key, String value) { return make(key, BString.make(value)); }

  public static BFacets make(String key, int value) { return make(key, BInteger.make(value)); }

  public static BFacets make(String key, long value) { return make(key, BLong.make(value)); }

  public static BFacets makeBoolean(String trueText, String falseText)
  {
    return make("trueText", BString.make(trueText), "falseText", BString.make(falseText));
  }

  public static BFacets makeInt(javax.baja.units.BUnit units)
  {
    return make(UNITS, units, PRECISION, BInteger.make(0));
  }

  private static BFacets make(BFacets f, String key, BObject value)
  {
    Map<String, BObject> m = new LinkedHashMap<>(f.map);
    m.put(key, value);
    return new BFacets(m);
  }

  private BFacets(Map<String, BObject> map) { this.map = map; }

  public BObject get(String key) { return map.get(key); }

  public BObject get(String key, BObject def)
  {
    BObject v = map.get(key);
    return v == null ? def : v;
  }

  /** Facets as toString() shows them, "key=value,key=value": units by name, whole numbers as integers, else text. */
  public BObject decodeFromString(String s)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    for (String pair : s.split(","))
    {
      String[] kv = pair.split("=", 2);
      String k = kv[0].trim(), v = kv[1].trim();
      m.put(k, k.equals(UNITS) ? javax.baja.units.BUnit.getUnit(v) : v.matches("-?\\d+") ? BInteger.make(Integer.parseInt(v)) : BString.make(v));
    }
    return new BFacets(m);
  }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).map.equals(map); }

  public int hashCode() { return map.hashCode(); }

  public String toString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
      s.append(s.length() == 0 ? "" : ",").append(e.getKey()).append('=').append(e.getValue());
    return s.toString();
  }

  private final Map<String, BObject> map;
}
