// Stand-in for the Niagara framework: the component (slots, tree, lifecycle and actions).
package javax.baja.sys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.baja.agent.AgentList;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;

public class BComponent
  extends BValue
{
  public BComponent()
  {
    for (Slot s : Slots.frozen(getClass()))
    {
      slots.put(s.name, s);
      if (s instanceof Property)
      {
        BValue d = ((Property)s).defaultValue;
        put(s.name, d == null ? null : d.newCopy());
      }
    }
  }

////////////////////////////////////////////////////////////////
// Slot factories: the name is that of the static field
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return frozen(new Property(null, flags, def, facets)); }
  protected static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }
  protected static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  protected static Property newProperty(int flags, long def, BFacets facets) { return newProperty(flags, BLong.make(def), facets); }
  protected static Property newProperty(int flags, float def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  protected static Action newAction(int flags, BFacets facets) { return frozen(new Action(flags, null, facets)); }
  protected static Action newAction(int flags, BValue def, BFacets facets) { return frozen(new Action(flags, def, facets)); }

  private static <T extends Slot> T frozen(T s)
  {
    s.frozen = true;
    return s;
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public synchronized Slot getSlot(String name) { return slots.get(name); }

  public Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Property ? (Property)s : null;
  }

  public Action getAction(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Action ? (Action)s : null;
  }

  public synchronized Property[] getPropertiesArray()
  {
    return slots.values().stream().filter(s -> s instanceof Property).toArray(Property[]::new);
  }

  public synchronized Action[] getActionsArray()
  {
    return slots.values().stream().filter(s -> s instanceof Action).toArray(Action[]::new);
  }

  public synchronized Property[] getDynamicPropertiesArray()
  {
    return slots.values().stream().filter(s -> s instanceof Property && !s.frozen).toArray(Property[]::new);
  }

  public int getFlags(Slot s) { return s.flags; }

  public BValue get(Property p) { return get(p.getName()); }

  /** The value of the named slot, or null when there is none. */
  public synchronized BValue get(String name) { return values.get(name); }

  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public int getInt(Property p) { return (int)((BNumber)get(p)).getLong(); }
  public long getLong(Property p) { return ((BNumber)get(p)).getLong(); }
  public float getFloat(Property p) { return (float)((BNumber)get(p)).getDouble(); }
  public double getDouble(Property p) { return ((BDouble)get(p)).getDouble(); }
  public String getString(Property p) { return get(p).toString(); }

  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setLong(Property p, long v, Context cx) { set(p, BLong.make(v), cx); }
  public void setFloat(Property p, float v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public void set(String name, BValue v)
  {
    Property p = getProperty(name);
    if (p == null) throw new BajaRuntimeException("No property " + name + " on " + getType());
    set(p, v, null);
  }

  /**
   * Set a property by its name; an equal simple value changes nothing. While running,
   * changed() follows every change, on the caller's thread.
   */
  public void set(Property p, BValue v, Context cx)
  {
    Property slot;
    BValue old;
    synchronized (this)
    {
      slot = getProperty(p.getName());
      if (slot == null) throw new BajaRuntimeException("No property " + p.getName() + " on " + getType());
      old = values.get(slot.name);
      if (old == v || (old != null && !(old instanceof BComponent) && old.equals(v))) return;
      put(slot.name, v);
    }
    retire(old);
    if (running && v instanceof BComponent) ((BComponent)v).start();
    if (running)
    {
      frameworkChanged(slot, cx);
      changed(slot, cx);
    }
  }

  public Property add(String name, BValue v) { return add(name, v, 0); }

  /** Add a dynamic property; a null name is made from the value's type, a name ending in '?' is made unique. */
  public Property add(String name, BValue v, int flags)
  {
    if (v instanceof BComponent && !((BComponent)v).isParentLegal(this))
      throw new BajaRuntimeException(v.getType() + " is not legal under " + getType());
    Property p;
    synchronized (this)
    {
      if (name == null)
      {
        String base = v == null ? "property" : v.getType().getTypeName();
        name = base;
        for (int i = 1; slots.containsKey(name); i++) name = base + i;
      }
      else if (name.endsWith("?"))
      {
        String base = name = name.substring(0, name.length() - 1);
        for (int i = 1; slots.containsKey(name); i++) name = base + i;
      }
      // A clash throws a plain BajaRuntimeException here, while Niagara throws
      // DuplicateSlotException, so a catch of that type does not see this failure.
      if (slots.containsKey(name)) throw new BajaRuntimeException("Duplicate slot " + name + " on " + getSlotPath());
      p = new Property(name, flags, v, null);
      slots.put(name, p);
      put(name, v);
    }
    if (running && v instanceof BComponent) ((BComponent)v).start();
    return p;
  }

  public void remove(BComponent c)
  {
    if (c.parent == this) remove(c.name);
  }

  public void remove(String name)
  {
    BValue v;
    synchronized (this)
    {
      Slot s = slots.get(name);
      if (s == null) return;
      if (s.frozen) throw new BajaRuntimeException("Cannot remove frozen slot " + name);
      slots.remove(name);
      v = values.remove(name);
      displayNames.remove(name);
    }
    retire(v);
  }

  public void removeAll()
  {
    for (Property p : getDynamicPropertiesArray()) remove(p.getName());
  }

  public void rename(Property p, String newName)
  {
    synchronized (this)
    {
      Slot s = slots.get(p.getName());
      if (s == null || s.frozen) throw new BajaRuntimeException("Cannot rename " + p.getName());
      if (slots.containsKey(newName)) throw new BajaRuntimeException("Duplicate slot " + newName);
      LinkedHashMap<String, Slot> renamed = new LinkedHashMap<>();
      for (Map.Entry<String, Slot> e : slots.entrySet())
        renamed.put(e.getKey().equals(s.name) ? newName : e.getKey(), e.getValue());
      BValue v = values.remove(s.name);
      String display = displayNames.remove(s.name);
      if (display != null) displayNames.put(newName, display);
      s.name = newName;
      slots.clear();
      slots.putAll(renamed);
      put(newName, v);
    }
  }

  private void put(String name, BValue v)
  {
    values.put(name, v);
    if (v instanceof BComponent)
    {
      ((BComponent)v).parent = this;
      ((BComponent)v).name = name;
    }
    else if (v instanceof BLink) ((BLink)v).attach(this, name);
  }

  /** A value that left this component: a component stops, then leaves the tree. */
  private void retire(BValue old)
  {
    if (!(old instanceof BComponent)) return;
    BComponent c = (BComponent)old;
    if (c.running) c.stop();
    if (c.parent == this && get(c.name) != c) c.parent = null;
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public synchronized BComponent[] getChildComponents()
  {
    List<BComponent> kids = new ArrayList<>();
    for (String n : slots.keySet())
      if (values.get(n) instanceof BComponent) kids.add((BComponent)values.get(n));
    return kids.toArray(new BComponent[0]);
  }

  public BComponent getParent() { return parent; }

  public String getName() { return name; }

  public Property getPropertyInParent() { return parent == null ? null : parent.getProperty(name); }

  public SlotPath getSlotPath()
  {
    if (parent == null) return new SlotPath("/");
    String up = parent.getSlotPath().getBody();
    return new SlotPath((up.endsWith("/") ? up : up + "/") + name);
  }

  public String getDisplayName(Context cx)
  {
    if (parent == null) return name == null ? getType().getDisplayName(cx) : name;
    String display = parent.getDisplayNameFormat(getPropertyInParent());
    return display != null ? display : SlotPath.unescape(name);
  }

  public synchronized String getDisplayNameFormat(Property p) { return p == null ? null : displayNames.get(p.getName()); }

  public synchronized void setDisplayName(Property p, String display, Context cx) { displayNames.put(p.getName(), display); }

  /** An id, unique in this VM, that the handle ord resolves. */
  public synchronized String getHandle()
  {
    // A handle is made on the first request, even for a component in no station, from a counter
    // shared by the VM. In Niagara, a component gets its handle when it is mounted in a component
    // space and has none before that.
    if (handle == null) handle = Integer.toHexString(handles.incrementAndGet());
    return handle;
  }

  public BOrd getHandleOrd() { return BOrd.make("h:" + getHandle()); }

  public BLink[] getLinks()
  {
    List<BLink> links = new ArrayList<>();
    for (Property p : getDynamicPropertiesArray())
      if (get(p) instanceof BLink) links.add((BLink)get(p));
    return links.toArray(new BLink[0]);
  }

  /** The links elsewhere in the tree whose source is this component. */
  public Knob[] getKnobs()
  {
    BComponent root = this;
    while (root.parent != null) root = root.parent;
    List<Knob> knobs = new ArrayList<>();
    collectKnobs(root, knobs);
    return knobs.toArray(new Knob[0]);
  }

  private void collectKnobs(BComponent c, List<Knob> knobs)
  {
    for (BLink link : c.getLinks())
      if (link.getSourceComponent() == this) knobs.add(new Knob(link));
    for (BComponent kid : c.getChildComponents()) collectKnobs(kid, knobs);
  }

  public Session getSession() { return Session.LOCAL; }

  public AgentList getAgents(Context cx) { return new AgentList(getType()); }

  public void lease() {}

  public void lease(int depth) {}

  public boolean isParentLegal(BComponent parent) { return true; }

  public BValue newCopy()
  {
    BComponent copy;
    try
    {
      Constructor<?> ctor = getClass().getDeclaredConstructor();
      ctor.setAccessible(true);
      copy = (BComponent)ctor.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new BajaRuntimeException("Cannot copy " + getType(), e);
    }
    Slot[] all;
    synchronized (this) { all = slots.values().toArray(new Slot[0]); }
    for (Slot s : all)
    {
      if (!(s instanceof Property)) continue;
      BValue v = get(s.name);
      BValue c = v == null ? null : v.newCopy();
      if (s.frozen) copy.put(s.name, c);
      else copy.add(s.name, c, s.flags);
    }
    synchronized (this) { copy.displayNames.putAll(displayNames); }
    return copy;
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public BValue invoke(Action a, BValue arg) { return invoke(a, arg, null); }

  /**
   * Run the action's handler, the public method do&lt;Name&gt;, which may take the argument,
   * the context, both or neither. A missing argument is the action's default.
   */
  public BValue invoke(Action a, BValue arg, Context cx)
  {
    Action slot = getAction(a.getName());
    if (slot == null) throw new BajaRuntimeException("No action " + a.getName() + " on " + getType());
    String handler = "do" + Character.toUpperCase(slot.name.charAt(0)) + slot.name.substring(1);
    if (arg == null && slot.parameterDefault != null) arg = slot.parameterDefault.newCopy();
    for (Method m : getClass().getMethods())
    {
      if (!m.getName().equals(handler)) continue;
      Class<?>[] types = m.getParameterTypes();
      Object[] args = new Object[types.length];
      boolean fits = true;
      for (int i = 0; i < types.length && fits; i++)
      {
        if (types[i] == Context.class) args[i] = cx;
        else if (BValue.class.isAssignableFrom(types[i]) && (arg == null || types[i].isInstance(arg))) args[i] = arg;
        else fits = false;
      }
      if (!fits) continue;
      try
      {
        Object r = m.invoke(this, args);
        return r instanceof BValue ? (BValue)r : null;
      }
      catch (InvocationTargetException e)
      {
        Throwable t = e.getCause();
        if (t instanceof RuntimeException) throw (RuntimeException)t;
        if (t instanceof Error) throw (Error)t;
        throw new BajaRuntimeException(String.valueOf(t), t);
      }
      catch (IllegalAccessException e)
      {
        throw new BajaRuntimeException("Cannot invoke " + handler, e);
      }
    }
    throw new BajaRuntimeException("No handler " + handler + " for " + getType());
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public boolean isRunning() { return running; }

  public void started() throws Exception {}

  public void stopped() throws Exception {}

  public void stationStarted() throws Exception {}

  public void atSteadyState() throws Exception {}

  public void changed(Property p, Context cx) {}

  /** Called before changed(), so the framework's own classes react even where changed() is overridden. */
  protected void frameworkChanged(Property p, Context cx) {}

  /** Start this component, then its children: parents are running when children start. */
  void start()
  {
    running = true;
    try { started(); }
    catch (Throwable e) { LOG.error("started() failed on " + getSlotPath(), e); }
    for (BComponent kid : getChildComponents())
      if (!kid.running) kid.start();
  }

  void stop()
  {
    running = false;
    try { stopped(); }
    catch (Throwable e) { LOG.error("stopped() failed on " + getSlotPath(), e); }
    for (BComponent kid : getChildComponents())
      if (kid.running) kid.stop();
  }

  void fireStationStarted()
  {
    try { stationStarted(); }
    catch (Throwable e) { LOG.error("stationStarted() failed on " + getSlotPath(), e); }
    for (BComponent kid : getChildComponents()) kid.fireStationStarted();
  }

  void fireSteadyState()
  {
    try { atSteadyState(); }
    catch (Throwable e) { LOG.error("atSteadyState() failed on " + getSlotPath(), e); }
    for (BComponent kid : getChildComponents()) kid.fireSteadyState();
  }

  public String toString() { return getType() + " " + getSlotPath(); }

  static final Log LOG = Log.getLog("sys");
  private static final AtomicInteger handles = new AtomicInteger();

  private final LinkedHashMap<String, Slot> slots = new LinkedHashMap<>();
  private final Map<String, BValue> values = new LinkedHashMap<>();
  private final Map<String, String> displayNames = new LinkedHashMap<>();
  private volatile BComponent parent;
  private volatile String name;
  private volatile boolean running;
  private String handle;
}
