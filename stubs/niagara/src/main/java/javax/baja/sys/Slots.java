// Stand-in for the Niagara framework: finds the frozen slots of a class from its static fields.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Slots
{
  /**
   * Name the slots a class declares after their static fields. Returns false while
   * a field is still unset (the class is being initialised).
   */
  static boolean name(Class<?> cls)
  {
    boolean complete = true;
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Slot s = (Slot)f.get(null);
        if (s == null) complete = false;
        else if (s.name == null) s.name = f.getName();
      }
      catch (IllegalAccessException e)
      {
        throw new BajaRuntimeException("Cannot read slot " + f, e);
      }
    }
    return complete;
  }

  /** The frozen slots of a class, super class first; a slot declared again replaces the inherited one. */
  static List<Slot> frozen(Class<?> cls)
  {
    List<Slot> list = cache.get(cls);
    if (list != null) return list;
    Map<String, Slot> map = new LinkedHashMap<>();
    boolean complete = collect(cls, map);
    list = new ArrayList<>(map.values());
    if (complete) cache.put(cls, list);
    return list;
  }

  private static boolean collect(Class<?> cls, Map<String, Slot> map)
  {
    if (cls == null || !BComponent.class.isAssignableFrom(cls)) return true;
    boolean complete = collect(cls.getSuperclass(), map);
    complete &= name(cls);
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        Slot s = (Slot)f.get(null);
        if (s != null && s.frozen && s.name.equals(f.getName())) map.put(s.name, s);
      }
      catch (IllegalAccessException e)
      {
        throw new BajaRuntimeException("Cannot read slot " + f, e);
      }
    }
    return complete;
  }

  private static final Map<Class<?>, List<Slot>> cache = new ConcurrentHashMap<>();
}
