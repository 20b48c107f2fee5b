// Stand-in for the Niagara framework: a named log, one line per message on standard output.
package javax.baja.log;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Log
{
  /** Trace lines are shown only when -Dniagara.log.trace names this log (or is "all"). */
  public static Log getLog(String name)
  {
    return logs.computeIfAbsent(name, Log::new);
  }

  private Log(String name)
  {
    this.name = name;
    String t = System.getProperty("niagara.log.trace", "");
    this.trace = t.equals("all") || (("," + t + ",").contains("," + name + ","));
  }

  public void error(String msg) { print("ERROR", msg, null); }
  public void error(String msg, Throwable t) { print("ERROR", msg, t); }
  public void warning(String msg) { print("WARNING", msg, null); }
  public void warning(String msg, Throwable t) { print("WARNING", msg, t); }
  public void message(String msg) { print("MESSAGE", msg, null); }
  public void trace(String msg) { if (trace) print("TRACE", msg, null); }
  public void trace(String msg, Throwable t) { if (trace) print("TRACE", msg, t); }

  private void print(String level, String msg, Throwable t)
  {
    String line = LocalTime.now().format(TIME) + " [" + name + "] " + level + " " + msg;
    // A throwable is shown only by its toString, folded onto the same line with no stack trace,
    // whereas Niagara's logging also prints the stack trace.
    if (t != null) line += ": " + t;
    System.out.println(line.replace('\n', ' '));
  }

  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
  private static final Map<String, Log> logs = new ConcurrentHashMap<>();
  private final String name;
  private final boolean trace;
}
