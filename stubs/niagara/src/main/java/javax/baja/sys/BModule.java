// Stand-in for the Niagara framework: the module a class belongs to.
package javax.baja.sys;

public final class BModule
{
  BModule(String name)
  {
    this.name = name;
  }

  public String getModuleName() { return name; }

  private final String name;
}
