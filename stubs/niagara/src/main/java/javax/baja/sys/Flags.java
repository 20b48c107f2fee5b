// Stand-in for the Niagara framework: slot flags.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 0x01;
  public static final int HIDDEN = 0x04;
}
