// Stand-in for the Niagara framework: a job's own log, its entries kept in order.
package javax.baja.job;

import java.util.ArrayList;
import java.util.List;

public class JobLog
{
  public void start(String msg) { add("start", msg); }
  public void message(String msg) { add("message", msg); }
  public void message(String msg, String details) { add("message", msg + " (" + details + ")"); }
  public void success(String msg) { add("success", msg); }
  public void failed(String msg) { add("failed", msg); }
  public void failed(String msg, Throwable t) { add("failed", msg + ": " + t); }

  private synchronized void add(String kind, String msg) { entries.add(kind + ": " + msg); }

  /** The entries, each "kind: message", oldest first. */
  public synchronized List<String> getEntries() { return new ArrayList<>(entries); }

  private final List<String> entries = new ArrayList<>();
}
