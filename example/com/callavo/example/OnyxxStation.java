/*
 * Assembles an in-process station with a Services folder and a Drivers folder holding the Onyxx
 * and Monnit networks. It starts the station and then reads standard input one line at a time
 * until end of input or a quit line. Each line goes through execute, which splits it into words,
 * resolves slot paths or ords to objects, and hands them to one handler per command. Text values
 * become Baja values through decode, which picks a parser from the kind of value already in the
 * slot and recurses for component properties. make supplies new instances by type name for add,
 * learn and decode.
 */
package com.callavo.example;

import com.callavo.onyxxDriver.network.BOnyxxNetwork;
import com.callavo.onyxxMonnitDriver.BOnyxxMonnitNetwork;
import com.callavo.platOnyxx.BOnyxxPlatformService;
import com.tridium.ndriver.discover.BNDiscoveryLeaf;
import com.tridium.platform.BPlatformServiceContainer;
import com.tridium.platform.BSystemPlatformService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.registry.TypeInfo;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.units.BUnit;
import javax.baja.util.BFolder;

/**
 * The host's part, for trying the Onyxx driver on this machine: builds a
 * station with the driver's services and network, starts it, then takes the
 * commands that Workbench would send for a user, one a line:
 * show, set, add, invoke, learn, remove, restart, wait and quit.
 */
public final class OnyxxStation
{
    public static void main(String[] args) throws Exception
    {
        BStation station = build();
        station.startStation();
        System.out.println("Station " + station.getStationName() + " started. Commands: show, set, add, invoke, learn, remove, restart, wait, quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop ends on end of input as well as on quit, so a piped script without a final quit
        // still stops the station; blank lines are skipped and every answer, ERROR lines included,
        // is printed.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); )
        {
            if (!line.trim().isEmpty())
                System.out.println(execute(line.trim()));
        }
        station.stopStation();
        System.out.println("Station stopped.");
        // System.exit ends the process with status 0 even while other non-daemon threads are still
        // running.
        System.exit(0);
    }

    /** The station: Services (jobs, the Onyxx platform, the platform services) and Drivers (the Onyxx and Monnit networks). */
    public static BStation build()
    {
        // The station name comes from the niagara.stationName system property, defaulting to
        // onyxx; the Onyxx product name likewise comes from onyxx.product.
        BStation station = new BStation(System.getProperty("niagara.stationName", "onyxx"));
        BFolder services = new BFolder();
        station.add("Services", services);
        services.add("JobService", new BJobService());
        BOnyxxPlatformService platform = new BOnyxxPlatformService();
        platform.setProduct(System.getProperty("onyxx.product", "Onyxx 534 VAV"));
        services.add("OnyxxPlatformService", platform);
        BPlatformServiceContainer platformServices = new BPlatformServiceContainer();
        platformServices.add("SystemService", new BSystemPlatformService());
        services.add("PlatformServices", platformServices);

        BFolder drivers = new BFolder();
        station.add("Drivers", drivers);
        BOnyxxNetwork network = new BOnyxxNetwork();
        // A network path is set only when its system property is given, and it passes through
        // directory, so /tmp/onyxx becomes /tmp/onyxx/; otherwise the network keeps its own
        // default.
        if (System.getProperty("onyxx.networkPath") != null)
            network.setNetworkPath(directory(System.getProperty("onyxx.networkPath")));
        drivers.add("OnyxxNetwork", network);
        BOnyxxMonnitNetwork monnit = new BOnyxxMonnitNetwork();
        if (System.getProperty("monnit.networkPath") != null)
            monnit.setNetworkPath(directory(System.getProperty("monnit.networkPath")));
        drivers.add("OnyxxMonnitNetwork", monnit);
        return station;
    }

    /** A path as a saved station holds it: with its trailing slash. */
    private static String directory(String path)
    {
        return path.endsWith("/") ? path : path + "/";
    }

    /** Run one command line and return what it answers. */
    public static String execute(String line)
    {
        // Words are split on runs of whitespace and the handlers index w directly, so a command
        // with too few words raises ArrayIndexOutOfBoundsException, which is answered as missing
        // arguments.
        String[] w = line.split("\\s+");
        try
        {
            switch (w[0])
            {
                case "show": return show(resolve(w[1]));
                // For set, add and invoke the value is everything after the third word, spaces
                // included, so a type name followed by name=value pairs arrives whole.
                case "set": return set(component(w[1]), w[2], rest(line, 3));
                case "add": return add(component(w[1]), w[2], rest(line, 3));
                case "invoke": return invoke(component(w[1]), w[2], rest(line, 3));
                case "learn": return learn(component(w[1]), component(w[2]), w[3], w[4]);
                // The path is resolved twice, once to reach the parent and once for the child
                // handed to remove.
                case "remove": component(w[1]).getParent().remove(component(w[1])); return "removed " + w[1];
                case "restart": return restart(Sys.getStation());
                // wait takes seconds and accepts fractions: wait 0.5 sleeps 500 ms.
                case "wait": Thread.sleep((long)(Double.parseDouble(w[1]) * 1000)); return "ok";
                default: return "ERROR unknown command " + w[0];
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            return "ERROR missing arguments: " + line;
        }
        catch (Exception e)
        {
            // Any other failure, such as an unknown slot, a bad number or a wrong cast, becomes an
            // ERROR line so the loop keeps going.
            return "ERROR " + e;
        }
    }

    /** The platform's Restart Station: stopped, then started again with what it holds. */
    private static String restart(BStation station)
    {
        // The same station object is stopped and started, so the components it holds stay in place
        // across the restart.
        station.stopStation();
        station.startStation();
        return "Station " + station.getStationName() + " restarted";
    }

    /**
     * Returns the text after the first words words with its inner spacing kept, or null when
     * nothing follows: for "set /A name hello world" and 3, the split with limit 4 gives set, /A,
     * name and "hello world", so the answer is "hello world".
     */
    private static String rest(String line, int words)
    {
        String[] w = line.split("\\s+", words + 1);
        return w.length > words ? w[words] : null;
    }

    /** A slot path such as /Drivers/OnyxxNetwork, or an ord such as one a job submit printed. */
    private static BObject resolve(String path)
    {
        // A leading slash marks a slot path and is prefixed with station:|slot:, so
        // /Drivers/OnyxxNetwork resolves inside the running station; any other text is taken as a
        // complete ord.
        return BOrd.make(path.startsWith("/") ? "station:|slot:" + path : path).get();
    }

    private static BComponent component(String path)
    {
        // A path naming a non-component value makes this cast throw, which execute reports as an
        // ERROR line.
        return (BComponent)resolve(path);
    }

    private static String show(BObject o)
    {
        if (!(o instanceof BComponent)) return String.valueOf(o);
        BComponent c = (BComponent)o;
        StringBuilder s = new StringBuilder(c.getSlotPath().getBody()).append(" (").append(c.getType()).append(")\n");
        // status is printed first and then skipped in the property loop, so it appears once.
        if (c.get("status") != null) s.append("  status: ").append(c.get("status")).append('\n');
        for (Property p : c.getPropertiesArray())
        {
            BValue v = c.get(p);
            // Component-valued properties are left out here and listed below as children, each
            // with its status.
            if (!(v instanceof BComponent) && !p.getName().equals("status"))
                s.append("  ").append(p.getName()).append(" = ").append(v)
                 .append((c.getFlags(p) & Flags.READONLY) != 0 ? "  (read-only)" : "").append('\n');
        }
        // For a job its log entries follow, which is how a job's progress or failure message can
        // be read through show.
        if (c instanceof BJob)
            for (String entry : ((BJob)c).log().getEntries()) s.append("  log ").append(entry).append('\n');
        for (BComponent kid : c.getChildComponents())
        {
            BValue status = kid.get("status");
            s.append("  + ").append(kid.getName()).append(" (").append(kid.getType()).append(')')
             .append(status == null ? "" : " " + status).append('\n');
        }
        return s.toString().trim();
    }

    private static String set(BComponent c, String name, String text) throws Exception
    {
        Property p = c.getProperty(name);
        if (p == null) return "ERROR no property " + name + " on " + c.getSlotPath().getBody();
        // Read-only properties are refused before any value is decoded.
        if ((c.getFlags(p) & Flags.READONLY) != 0) return "ERROR " + name + " is read-only";
        // The property's current value is passed to decode to choose how the text is parsed.
        c.set(p, decode(c.get(p), text), null);
        return name + " = " + c.get(p);
    }

    private static String add(BComponent parent, String name, String type) throws Exception
    {
        // With no current value decode can only build from a module:Type name at the start of the
        // text, optionally followed by properties or an encoding.
        BValue v = decode(null, type);
        parent.add(name, v);
        return "added " + (v instanceof BComponent ? ((BComponent)v).getSlotPath().getBody() : name + " = " + v);
    }

    private static String invoke(BComponent c, String name, String text) throws Exception
    {
        Action a = c.getAction(name);
        if (a == null) return "ERROR no action " + name + " on " + c.getSlotPath().getBody();
        BValue def = a.getParameterDefault();
        // No argument is passed when the action has no parameter default or no text follows its
        // name; otherwise the text is decoded against that default.
        BValue arg = def == null || text == null ? null : decode(def, text);
        BValue result = c.invoke(a, arg, null);
        // Actions that return nothing answer ok.
        return result == null ? "ok" : result.toString();
    }

    /** The manager's Add for a discovered object: a new database object that the object sets up. */
    private static String learn(BComponent discovered, BComponent parent, String name, String type) throws Exception
    {
        BNDiscoveryLeaf leaf = (BNDiscoveryLeaf)discovered;
        // The requested type must match, as text, one of the leaf's valid database types;
        // otherwise the error lists the allowed ones.
        if (Arrays.stream(leaf.getValidDatabaseTypes()).map(TypeInfo::toString).noneMatch(type::equals))
            return "ERROR " + type + " is not one of " + Arrays.toString(leaf.getValidDatabaseTypes());
        BComponent target = (BComponent)make(type);
        // The leaf fills in the new object before it is added under the parent, so the added
        // component already carries the discovered settings.
        leaf.updateTarget(target);
        parent.add(name, target);
        return "added " + target.getSlotPath().getBody();
    }

    /** A new instance of a type: its DEFAULT for a simple that has one, else a new object. */
    private static BObject make(String type) throws Exception
    {
        Class<?> cls = Sys.getType(type).getTypeClass();
        try
        {
            // getField finds only public fields; a type without one throws NoSuchFieldException
            // and falls through to construction.
            Field def = cls.getField("DEFAULT");
            // The shared DEFAULT is returned only for non-component types whose DEFAULT is an
            // instance of the class itself; components always get a fresh instance.
            if (cls.isInstance(def.get(null)) && !BComponent.class.isAssignableFrom(cls)) return (BObject)def.get(null);
        }
        catch (NoSuchFieldException e)
        {
            // no shared default: make one
        }
        Constructor<?> ctor = cls.getDeclaredConstructor();
        // setAccessible lets a type whose no-argument constructor is not public still be created.
        ctor.setAccessible(true);
        return (BObject)ctor.newInstance();
    }

    /** Text decoded as a value of the kind of the current (or default) value. */
    private static BValue decode(BValue current, String text) throws Exception
    {
        if (text == null) throw new IllegalArgumentException("missing value");
        // Checks run in a fixed order on the kind of current; a boolean is true only for the text
        // true in any case, and any other text gives false.
        if (current instanceof BBoolean) return BBoolean.make(Boolean.parseBoolean(text));
        // An integer slot keeps an integer only for whole-number text; other numeric text for it,
        // as for a double slot, becomes a BDouble, so 42 gives BInteger 42 and 4.2 gives BDouble
        // 4.2.
        if (current instanceof BInteger && text.matches("-?\\d+")) return BInteger.make(Integer.parseInt(text));
        if (current instanceof BInteger || current instanceof BDouble) return BDouble.make(Double.parseDouble(text));
        if (current instanceof BLong) return BLong.make(Long.parseLong(text));
        if (current instanceof BString) return BString.make(text);
        // A relative time is read as a plain count of milliseconds, so 5000 is five seconds.
        if (current instanceof BRelTime) return BRelTime.make(Long.parseLong(text));
        if (current instanceof BOrd) return BOrd.make(text);
        if (current instanceof BUnit) return BUnit.getUnit(text);
        // An enum value is looked up by tag in the range of the current value.
        if (current instanceof BFrozenEnum) return ((BFrozenEnum)current).getRange().get(text);
        if (current instanceof BStatusValue)
        {
            // The status value is copied so its status is kept and only its value replaced: true
            // or false sets a boolean, any other text is parsed as a double.
            BStatusValue v = (BStatusValue)current.newCopy();
            v.setValueValue(text.matches("true|false") ? BBoolean.make(Boolean.parseBoolean(text)) : BDouble.make(Double.parseDouble(text)));
            return v;
        }
        // a module:Type name makes a new one (a component's properties, or a simple's encoding, may follow);
        // name=value;name=value alone changes a copy of the current component
        String[] parts = text.split("\\s+", 2);
        // A first word of word characters around one colon means a new instance; for example
        // baja:Facets units=celsius,precision=1 makes a new Facets and decodes the rest as its
        // encoding.
        boolean named = parts[0].matches("\\w+:\\w+");
        BObject made = named ? make(parts[0]) : current.newCopy();
        String rest = named ? (parts.length > 1 ? parts[1] : null) : text;
        if (rest != null && made instanceof BComponent)
        {
            BComponent c = (BComponent)made;
            // Each pair is split at its first '=' and the value decoded recursively against that
            // property's current value, so offset=1.5;scale=2 sets two properties by the same
            // rules.
            for (String pair : rest.split(";"))
            {
                String[] kv = pair.split("=", 2);
                c.set(c.getProperty(kv[0].trim()), decode(c.get(kv[0].trim()), kv[1].trim()), null);
            }
        }
        else if (rest != null)
            made = (BObject)made.getClass().getMethod("decodeFromString", String.class).invoke(made, rest);
        return (BValue)made;
    }
}
