// Stand-in for the Niagara framework's SpyWriter: writes a spy page's HTML to a Writer.
package javax.baja.spy;

import java.io.PrintWriter;
import java.io.Writer;

public class SpyWriter
  extends PrintWriter
{
  public SpyWriter(Writer out) { super(out); }

  public SpyWriter w(String s)
  {
    write(s);
    return this;
  }

  public SpyWriter th(String s) { return w("<th>" + s + "</th>"); }
  public SpyWriter td(Object o) { return w("<td>" + o + "</td>"); }
  public SpyWriter startTable(boolean border) { return w(border ? "<table border='1'>\n" : "<table>\n"); }
  public SpyWriter endTable() { return w("</table>\n"); }
}
