// Stand-in for the Niagara framework: the runtime's entry point (types, host, station, services).
package javax.baja.sys;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;

public final class Sys
{
  public static Type loadType(Class cls)
  {
    Type t = types.get(cls);
    if (t == null)
    {
      t = types.computeIfAbsent(cls, Type::new);
      Slots.name(cls);
    }
    return t;
  }

  /**
   * Look a type up by its name, "module:Name". Where two classes share a name (an
   * older copy beside a fuller one), the fuller is answered: the one in the deeper
   * package, else the larger.
   */
  public static synchronized Type getType(String spec)
  {
    if (registry == null)
    {
      registry = new HashMap<>();
      // Type names come from scanning the class path for classes named B plus an uppercase letter,
      // whereas Niagara looks them up in its module registry.
      for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
        scan(new File(entry));
    }
    String cls = registry.get(spec);
    if (cls == null) throw new BajaRuntimeException("Unknown type " + spec);
    try
    {
      return loadType(Class.forName(cls));
    }
    catch (ClassNotFoundException e)
    {
      throw new BajaRuntimeException("Unknown type " + spec, e);
    }
  }

  public static String getHostId()
  {
    // Unless the niagara.hostId property is set, this stub always answers one fixed id, whereas
    // Niagara answers the host's own id.
    return System.getProperty("niagara.hostId", "Lnx-ONYX-0000-0012-3456");
  }

  public static BModule getModuleForClass(Class cls)
  {
    // The module name is guessed from the package name, whereas Niagara takes it from the module
    // that holds the class.
    return new BModule(moduleOf(cls.getName()));
  }

  public static BStation getStation()
  {
    return station;
  }

  public static boolean isStationStarted()
  {
    return station != null && station.stationStarted;
  }

  /** The first component under the station's Services that is of the given type, or null. */
  public static BComponent getService(Type type)
  {
    BStation s = station;
    if (s == null) return null;
    BValue services = s.get("Services");
    // A missing service gives null here, whereas Niagara throws ServiceNotFoundException.
    return services instanceof BComponent ? find((BComponent)services, type) : null;
  }

  private static BComponent find(BComponent c, Type type)
  {
    for (BComponent kid : c.getChildComponents())
    {
      if (kid.getType().is(type)) return kid;
      BComponent found = find(kid, type);
      if (found != null) return found;
    }
    return null;
  }

  static String moduleOf(String className)
  {
    String[] p = className.split("\\.");
    if (p.length > 3 && (p[0].equals("com") || p[1].equals("baja"))) 
    {
      if (p[0].equals("com")) return p[2];
      return p[2].equals("control") || p[2].equals("driver") ? p[2] : "baja";
    }
    return p.length > 1 ? p[p.length - 2] : "app";
  }

  private static void scan(File entry)
  {
    try
    {
      if (entry.isDirectory()) walk(entry, "");
      else if (entry.getName().endsWith(".jar"))
        try (JarFile jar = new JarFile(entry))
        {
          jar.stream().forEach(e -> register(e.getName(), e.getSize()));
        }
    }
    catch (IOException e)
    {
      throw new BajaRuntimeException("Cannot read " + entry, e);
    }
  }

  private static void walk(File dir, String path)
  {
    File[] kids = dir.listFiles();
    if (kids == null) return;
    for (File f : kids)
      if (f.isDirectory()) walk(f, path + f.getName() + "/");
      else register(path + f.getName(), f.length());
  }

  private static void register(String path, long size)
  {
    if (!path.endsWith(".class") || path.contains("$")) return;
    String cls = path.substring(0, path.length() - 6).replace('/', '.');
    String simple = cls.substring(cls.lastIndexOf('.') + 1);
    if (simple.length() < 2 || simple.charAt(0) != 'B' || !Character.isUpperCase(simple.charAt(1))) return;
    String spec = moduleOf(cls) + ":" + simple.substring(1);
    long full = cls.split("\\.").length * (1L << 40) + size;
    if (full > fullness.getOrDefault(spec, -1L))
    {
      registry.put(spec, cls);
      fullness.put(spec, full);
    }
  }

  static volatile BStation station;
  private static final Map<Class<?>, Type> types = new ConcurrentHashMap<>();
  private static Map<String, String> registry;
  private static final Map<String, Long> fullness = new HashMap<>();
}
