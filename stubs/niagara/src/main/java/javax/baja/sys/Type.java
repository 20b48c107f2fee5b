// Stand-in for the Niagara framework: the type of a Baja class, named module:Name.
package javax.baja.sys;

import javax.baja.registry.TypeInfo;

public final class Type
{
  Type(Class<?> cls)
  {
    this.cls = cls;
    this.moduleName = Sys.moduleOf(cls.getName());
    String simple = cls.getSimpleName();
    this.name = simple.length() > 1 && simple.charAt(0) == 'B' && Character.isUpperCase(simple.charAt(1)) ? simple.substring(1) : simple;
    this.info = new TypeInfo(this);
  }

  public Class getTypeClass() { return cls; }

  public String getModuleName() { return moduleName; }

  public String getTypeName() { return name; }

  public TypeInfo getTypeInfo() { return info; }

  /** True when this type is the given type, a subclass of it, or implements it. */
  public boolean is(Type t)
  {
    return t != null && t.cls.isAssignableFrom(cls);
  }

  public boolean isAbstract()
  {
    return cls.isInterface() || java.lang.reflect.Modifier.isAbstract(cls.getModifiers());
  }

  /** The type name with its words apart, e.g. "Onyxx Network". */
  public String getDisplayName(Context cx)
  {
    return name.replaceAll("([a-z0-9])([A-Z])", "$1 $2");
  }

  public String toString()
  {
    return moduleName + ":" + name;
  }

  private final Class<?> cls;
  private final String moduleName;
  private final String name;
  private final TypeInfo info;
}
