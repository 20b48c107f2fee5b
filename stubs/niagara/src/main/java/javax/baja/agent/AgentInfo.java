// Stand-in for the Niagara framework: one entry of an AgentList.
package javax.baja.agent;

import javax.baja.sys.Type;

public class AgentInfo
{
  AgentInfo(Type type) { this.type = type; }

  public Type getAgentType() { return type; }

  private final Type type;
}
