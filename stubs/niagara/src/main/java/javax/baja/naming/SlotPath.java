// Stand-in for the Niagara framework: a path of slot names, with Niagara's $xx escaping of names.
package javax.baja.naming;

public class SlotPath
{
  public SlotPath(String body) { this.body = body; }

  public String getBody() { return body; }

  /** Characters other than letters, digits and '_' (and a leading digit) become $ and two hex digits. */
  public static String escape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // Above 0xff only the low byte survives; Niagara writes $uxxxx instead.
      if (c < 128 && (Character.isLetter(c) || c == '_' || (i > 0 && Character.isDigit(c)))) b.append(c);
      else b.append('$').append(String.format("%02x", (int)c & 0xff));
    }
    return b.toString();
  }

  public static String unescape(String s)
  {
    if (s == null) return null;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      if (s.charAt(i) == '$' && i + 2 < s.length())
      {
        b.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else b.append(s.charAt(i));
    }
    return b.toString();
  }

  public String toString() { return "slot:" + body; }

  private final String body;
}
