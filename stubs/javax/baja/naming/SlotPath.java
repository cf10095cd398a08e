// Stand-in for the Niagara framework's SlotPath: escapes names into slot names and back.
package javax.baja.naming;

public final class SlotPath
{
  /** Each character other than a letter, digit or '_', and a leading digit, as $xx hex. */
  public static String escape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      boolean plain = c == '_' || (c < 128 && Character.isLetterOrDigit(c) && !(i == 0 && Character.isDigit(c)));
      b.append(plain ? String.valueOf(c) : String.format("$%02x", (int)c));
    }
    return b.toString();
  }

  public static String unescape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      if (s.charAt(i) == '$' && i + 2 < s.length())
      {
        b.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else
        b.append(s.charAt(i));
    }
    return b.toString();
  }
}
