// Stand-in for the Niagara framework's Sys: the type registry, the running services and the modules.
package javax.baja.sys;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Sys
{
  public static synchronized Type loadType(Class<?> cls)
  {
    Type t = types.get(cls);
    if (t == null)
    {
      String name = moduleTypes().get(cls.getName());
      // A class that no module.xml declares still gets a type here, named from its package's
      // module and its simple name minus the first letter, so javax.baja.alarm.BAlarmClass becomes
      // "alarm:AlarmClass".
      if (name == null)
        name = moduleOf(cls) + ":" + cls.getSimpleName().substring(1);
      types.put(cls, t = new Type(cls, name));
    }
    return t;
  }

  public static synchronized Type getType(String name)
  {
    for (Type t : types.values())
      if (t.toString().equals(name))
        return t;
    throw new IllegalArgumentException("Unknown type " + name);
  }

  public static synchronized BComponent getService(Type t)
  {
    BComponent s = services.get(t);
    // A missing service raises IllegalStateException here, while the public Sys throws
    // ServiceNotFoundException.
    if (s == null)
      throw new IllegalStateException("Service not found: " + t);
    return s;
  }

  public static BModule getModuleForClass(Class<?> cls) { return new BModule(cls.getClassLoader()); }

  static synchronized void register(Type t, BComponent service) { services.put(t, service); }
  static synchronized void unregister(Type t) { services.remove(t); }

  /** Stand-in classes take their module from their package. */
  private static String moduleOf(Class<?> cls)
  {
    String p = cls.getPackage().getName();
    for (String m : new String[] { "alarm", "schedule", "history" })
      if (p.contains("." + m))
        return m;
    return "baja";
  }

  /** Class name to type name, from each module's META-INF/module.xml. */
  private static Map<String, String> moduleTypes()
  {
    if (moduleTypes == null)
    {
      moduleTypes = new HashMap<>();
      try
      {
        for (URL url : Collections.list(Sys.class.getClassLoader().getResources("META-INF/module.xml")))
        {
          String xml;
          try (InputStream in = url.openStream())
          {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
          }
          Matcher m = Pattern.compile("<module\\s+name=\"([^\"]+)\"").matcher(xml);
          String module = m.find() ? m.group(1) : "";
          m = Pattern.compile("<type\\s+name=\"([^\"]+)\"\\s+class=\"([^\"]+)\"").matcher(xml);
          while (m.find())
            moduleTypes.put(m.group(2), module + ":" + m.group(1));
        }
      }
      catch (IOException e)
      {
        throw new UncheckedIOException(e);
      }
    }
    return moduleTypes;
  }

  private static final Map<Class<?>, Type> types = new HashMap<>();
  private static final Map<Type, BComponent> services = new HashMap<>();
  private static Map<String, String> moduleTypes;
}
