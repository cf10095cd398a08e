// Stand-in for the Niagara framework's BOrd: an address resolved part by part (station, slot, h, service, alarm, bql).
package javax.baja.naming;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.baja.alarm.BAlarmDatabase;
import javax.baja.alarm.BAlarmService;
import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

public final class BOrd
  extends BSimple
{
  public static final BOrd NULL = new BOrd("");
  public static BOrd make(String ord) { return new BOrd(ord); }
  private BOrd(String ord) { this.ord = ord; }

  public boolean isNull() { return ord.isEmpty(); }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).ord.equals(ord); }
  public int hashCode() { return ord.hashCode(); }
  public String toString() { return ord; }

  public BObject get(BObject base)
  {
    BObject cur = base;
    for (String part : ord.split("\\|"))
    {
      int colon = part.indexOf(':');
      String body = part.substring(colon + 1);
      // Only the station, slot, h, service, alarm and bql schemes resolve here; any other, such as
      // Niagara's file scheme, throws UnresolvedException.
      switch (colon < 0 ? "" : part.substring(0, colon))
      {
        case "station": cur = station(cur); break;
        case "slot": cur = slot(body.isEmpty() || body.startsWith("/") ? station(cur) : cur, body); break;
        case "h": cur = handle(station(cur), part); break;
        case "service": cur = Sys.getService(Sys.getType(body)); break;
        case "alarm": cur = ((BAlarmService)Sys.getService(BAlarmService.TYPE)).getAlarmDb(); break;
        case "bql": cur = query(cur, body); break;
        default: cur = null;
      }
      if (cur == null)
        throw new UnresolvedException(ord);
    }
    return cur;
  }

  private static BStation station(BObject o)
  {
    if (!(o instanceof BComplex))
      return null;
    BComplex c = (BComplex)o;
    while (c.getParent() != null)
      c = c.getParent();
    return c instanceof BStation ? (BStation)c : null;
  }

  private static BObject slot(BObject o, String path)
  {
    for (String name : path.split("/"))
      if (!name.isEmpty() && o instanceof BComplex)
        o = ((BComplex)o).get(name);
    return o;
  }

  private static BComponent handle(BComponent c, String ord)
  {
    if (c == null || c.getHandleOrd().toString().equals(ord))
      return c;
    for (Object kid : c.getChildren(BComponent.class))
    {
      BComponent found = handle((BComponent)kid, ord);
      if (found != null)
        return found;
    }
    return null;
  }

////////////////////////////////////////////////////////////////
// BQL
////////////////////////////////////////////////////////////////

  /** select from &lt;module:Type&gt; [where &lt;predicate&gt;], over a subtree or the alarm records. */
  private static BObject query(BObject base, String bql)
  {
    // Only "select from Type" with an optional where clause parses here, unlike Niagara's BQL,
    // which also takes a column list such as "select name, out from".
    Matcher m = Pattern.compile("select from (\\S+)(?: where (.*))?").matcher(bql.trim());
    if (!m.matches())
      return null;
    List<Object> rows = new ArrayList<>();
    boolean alarms = base instanceof BAlarmDatabase;
    List<? extends BObject> all = alarms ? ((BAlarmDatabase)base).getRecords() : descendants((BComponent)base, new ArrayList<>());
    for (BObject o : all)
      if ((alarms || isType(o, m.group(1))) && (m.group(2) == null || new Predicate(m.group(2), o).or()))
        rows.add(o);
    return new Table(rows, alarms ? (BAlarmDatabase)base : null);
  }

  private static List<BComponent> descendants(BComponent c, List<BComponent> found)
  {
    for (Object kid : c.getChildren(BComponent.class))
    {
      found.add((BComponent)kid);
      descendants((BComponent)kid, found);
    }
    return found;
  }

  private static boolean isType(BObject o, String name)
  {
    for (Class<?> c = o.getClass(); c != BObject.class; c = c.getSuperclass())
      if (Sys.loadType(c).toString().equals(name))
        return true;
    return false;
  }

  /** Parses and evaluates a predicate for one row: and binds tighter than or. */
  private static final class Predicate
  {
    Predicate(String text, Object row)
    {
      Matcher m = Pattern.compile("'[^']*'|[\\w$.]+|\\S").matcher(text);
      while (m.find())
        tokens.add(m.group());
      this.row = row;
    }

    boolean or()
    {
      boolean v = and();
      while (accept("or"))
        v |= and();
      return v;
    }

    private boolean and()
    {
      boolean v = not();
      while (accept("and"))
        v &= not();
      return v;
    }

    private boolean not()
    {
      if (accept("not"))
        return !not();
      if (accept("("))
      {
        boolean v = or();
        accept(")");
        return v;
      }
      // Only = and like compare here; Niagara's BQL also has != and the ordering comparisons.
      String left = operand();
      if (accept("="))
        return left.equals(operand());
      if (accept("like"))
      {
        String[] parts = operand().split("\\*", -1);
        for (int i = 0; i < parts.length; i++)
          parts[i] = Pattern.quote(parts[i]);
        return left.matches(String.join(".*", parts));
      }
      return left.equals("true");
    }

    private String operand()
    {
      String t = tokens.get(pos++);
      if (t.startsWith("'"))
        return t.substring(1, t.length() - 1);
      if (t.matches("\\d+|true|false"))
        return t;
      return String.valueOf(path(row, t));
    }

    private boolean accept(String t)
    {
      if (pos < tokens.size() && tokens.get(pos).equals(t))
      {
        pos++;
        return true;
      }
      return false;
    }

    /** a.b.c: a property of that name, else a method a(), getA() or isA(); on BFacets the key. */
    private static Object path(Object o, String path)
    {
      for (String name : path.split("\\."))
      {
        if (o instanceof BFacets)
          o = ((BFacets)o).get(name);
        else if (o instanceof BComplex && ((BComplex)o).getSlot(name) instanceof Property)
          o = ((BComplex)o).get(name);
        else if (o != null)
          o = call(o, name);
      }
      return o;
    }

    private static Object call(Object o, String name)
    {
      String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
      for (String method : Arrays.asList(name, "get" + cap, "is" + cap))
      {
        try
        {
          return o.getClass().getMethod(method).invoke(o);
        }
        catch (ReflectiveOperationException e)
        {
          // try the next form
        }
      }
      return null;
    }

    private final List<String> tokens = new ArrayList<>();
    private final Object row;
    private int pos;
  }

  private static final class Table
    extends BObject
    implements BITable
  {
    Table(List<Object> rows, BAlarmDatabase db)
    {
      this.rows = rows;
      this.db = db;
    }

    /** A cursor over the alarm records counts as open in the database until it is closed. */
    public TableCursor cursor()
    {
      if (db == null)
        return new TableCursor(rows);
      db.openCursors.incrementAndGet();
      return new TableCursor(rows, db.openCursors::decrementAndGet);
    }

    private final List<Object> rows;
    private final BAlarmDatabase db;
  }

  private final String ord;
}
