// Stand-in for the Niagara framework's Lexicon: a module's texts from its module.lexicon.
package javax.baja.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import javax.baja.sys.BModule;
import javax.baja.sys.Context;

public final class Lexicon
{
  public static Lexicon make(BModule module, Context cx)
  {
    Lexicon lex = new Lexicon();
    try (InputStream in = module.getClassLoader().getResourceAsStream("module.lexicon"))
    {
      if (in != null)
        lex.texts.load(in);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
    return lex;
  }

  /** The text of the key, or the key when absent. */
  public String getText(String key) { return texts.getProperty(key, key); }

  private final Properties texts = new Properties();
}
