// Stand-in for the Niagara framework: the ordinals and tags of a frozen enum.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EnumRange
{
  /**
   * The range of an enum class: each constant is tagged by the first static field that
   * holds it, so an alias declared later (DEFAULT) is not a tag of its own.
   */
  static EnumRange of(Class<?> cls)
  {
    EnumRange r = ranges.get(cls);
    if (r != null) return r;
    r = new EnumRange();
    boolean complete = true;
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || f.getType() != cls) continue;
      try
      {
        f.setAccessible(true);
        BFrozenEnum e = (BFrozenEnum)f.get(null);
        if (e == null) { complete = false; continue; }
        if (r.byOrdinal.containsKey(e.ordinal)) continue;
        e.tag = f.getName();
        r.byOrdinal.put(e.ordinal, e);
        r.byTag.put(e.tag, e);
      }
      catch (IllegalAccessException ex)
      {
        throw new BajaRuntimeException("Cannot read " + f, ex);
      }
    }
    if (complete) ranges.put(cls, r);
    return r;
  }

  public BFrozenEnum get(int ordinal, boolean allowUnknown)
  {
    BFrozenEnum e = byOrdinal.get(ordinal);
    if (e == null) throw new InvalidEnumException("Invalid ordinal " + ordinal);
    return e;
  }

  public BFrozenEnum get(String tag)
  {
    BFrozenEnum e = byTag.get(tag);
    if (e == null) throw new InvalidEnumException("Invalid tag " + tag);
    return e;
  }

  private final Map<Integer, BFrozenEnum> byOrdinal = new LinkedHashMap<>();
  private final Map<String, BFrozenEnum> byTag = new LinkedHashMap<>();
  private static final Map<Class<?>, EnumRange> ranges = new ConcurrentHashMap<>();
}
