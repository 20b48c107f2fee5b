// Stand-in for the Niagara framework: the views (agents) of an object, most preferred first.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class AgentList
{
  /** There is no agent registry here: an object's agents are its type and its super types. */
  public AgentList(Type type)
  {
    for (Class<?> c = type.getTypeClass(); c != null && BObject.class.isAssignableFrom(c); c = c.getSuperclass())
      agents.add(new AgentInfo(Sys.loadType(c)));
  }

  public AgentInfo get(int index) { return agents.get(index); }

  public void swap(int a, int b) { Collections.swap(agents, a, b); }

  private final List<AgentInfo> agents = new ArrayList<>();
}
