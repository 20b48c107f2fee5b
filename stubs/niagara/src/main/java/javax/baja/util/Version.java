// Stand-in for the Niagara framework: a dotted version, major.minor.build.patch; missing parts are 0.
package javax.baja.util;

public class Version
{
  public Version(String s)
  {
    String[] p = s.trim().split("\\.");
    for (int i = 0; i < parts.length && i < p.length; i++)
      parts[i] = Integer.parseInt(p[i].trim());
  }

  public int major() { return parts[0]; }
  public int minor() { return parts[1]; }
  public int build() { return parts[2]; }
  public int patch() { return parts[3]; }

  private final int[] parts = new int[4];
}
