// Stand-in for the Niagara framework: text helpers.
package javax.baja.nre.util;

public final class TextUtil
{
  /** Split at every occurrence of the separator, keeping empty parts. */
  public static String[] split(String s, char sep)
  {
    return s.split(java.util.regex.Pattern.quote(String.valueOf(sep)), -1);
  }
}
