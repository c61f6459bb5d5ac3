/*
 * Loads key=value text pairs from a per-locale resource into a shared table and answers lookups
 * with them. init opens "/<code>.lp" and parses it; parsing stops after every 22nd stored entry,
 * so parseCurrent must be called until it returns true to read the whole file. localize falls back
 * to the input text when there is no instance or no entry. detectLocale, localeIndex and
 * localeCode map two-letter codes to and from the five supported locales.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
  * Localizer class to provide easy text resource localization.
  * 
**/
public final class Localizer
{
  private Hashtable strings = new Hashtable();

  private static Localizer instance = null;
  /**
   * Static, so it describes only the last opened file; once true, parseStream returns straight
   * away.
   */
  private static boolean loaded;
  private static InputStream stream;
  private static Reader reader;

  private static final String supportedLocales[] = {"en", "de", "es", "fr", "it"};

  private Localizer(final String locale)
  {
    open(locale);
  }

  private void open(final String locale)
  {
    // A code of "de" gives the path "/de.lp".
    final String path = new StringBuffer().append("/").append(locale).append(".lp").toString();

    loaded = false;
    
    stream = getClass().getResourceAsStream(path);
    reader = new InputStreamReader(stream);
    strings.clear();
    
    parseStream();
  }

  private boolean parseStream()
  {
    if(loaded)
      return true;
    
    try
    {
      boolean suspend = false;
      int read = 0;
      final char ch[] = new char[1];
      int counter = 0;
      final StringBuffer buffer = new StringBuffer();
      while(!suspend)
      {
          // Keep reading characters while more are available.
        if((read = reader.read(ch, 0, 1)) <= -1)
        {
            // Push a final new line in the stream to slip through loop header.
          ch[0] = '\n';
          loaded = true;
          suspend = true;
        }

          // A new line has been found, parse the buffer.
        if(ch[0] == '\n')
        {
          final String line;
          final String key;
          String value;
          
            // Read a line from the input and trim it.
          line = buffer.toString().trim();

            // If it's not commented out then separate key and value.
          if(!line.startsWith("#") && line.length() > 2 && line.indexOf("=") != -1)
          {
            // The key is the text before the first '=' and the value everything after it, both
            // trimmed; "TITLE = Hello" gives key "TITLE" and value "Hello".
            key = line.substring(0, line.indexOf("=")).trim();
            value = line.substring(line.indexOf("=") + 1).trim();

            buffer.setLength(0);
              // Unescape value.
            for(int j = 0; j < value.length(); ++j)
            {
              // A backslash followed by 'n' becomes a newline; any other backslash is taken as a
              // six-character escape whose last four characters are hex digits, and j += 5 plus
              // the loop's ++j skips all six.
              if('\\' == value.charAt(j))
              {
                if('n' == value.charAt(j + 1))
                {
                  buffer.append('\n');
                  ++j;
                }
                else
                {
                  buffer.append((char)Integer.parseInt(value.substring(j + 2, j + 6), 16));
                  j += 5;
                }
              }
              else buffer.append(value.charAt(j));
            }

              // Store the pair.
            if(key != null)
            {
              strings.put(key, buffer.toString());
                // Stop after every 22 entries; the next call continues parsing.
              if(0 == strings.size() % 22)
                suspend = true;
            }
          }

          // Cleared here too, so comment lines and lines without '=' are dropped.
          buffer.setLength(0);
        }
          // Skip carriage returns, keep everything else.
        else if(ch[0] != '\r')
          buffer.append(ch[0]);

          // Run garbage collection periodically while reading.
        if(counter > 69)
        {
          System.gc();
          counter = 0;
        }
        else ++counter;
      }
    }
    catch (IOException e) {}

    if(loaded)
    {
        // Close i/o streams.
      try
      {
        stream.close(); stream = null;
        reader = null;
      }
      catch (IOException e) {}
    }

    return loaded;
  }

  /**
   * Force-Locale wins only if it is exactly two characters; otherwise microedition.locale is used,
   * cut to its first two characters when longer (so "de-DE" gives "de"). A code outside the
   * supported list returns null.
   */
  public static final String detectLocale()
  {
    String langCode;

      // Override language by forcing locale?
    if(null != (langCode = GameContext.midlet.getAppProperty("Force-Locale")) && 2 == langCode.length())
      System.out.print(new StringBuffer().append("Language forced by Force-Locale: ").append(langCode).append("... ").toString());
    else if(null != (langCode = System.getProperty("microedition.locale")) && langCode.length() > 2) {
        langCode = langCode.substring(0, 2);
        System.out.print(new StringBuffer().append("Language forced by microedition.locale: ").append(langCode).append("... ").toString());
    }

    boolean validLang = false;

    if(null != langCode)
    {
        // Accept only supported localizations.
      for(int i = 0; i < 5; ++i)
      {
        if(supportedLocales[i].equals(langCode)) {
          validLang = true;
        }
      }

        System.out.println(validLang ? "correct." : "incorrect!");
    }
    
    if(validLang)
      return langCode;
    return null;
  }

  public static final boolean isReady()
  {
    if(instance != null)
      return true;
    else return false;
  }

  /**
   * Reuses an existing instance by reopening it; any exception, such as a missing resource, leaves
   * instance null so localize returns texts unchanged.
   */
  public static final void init(final String locale)
  {
    try
    {
      if(instance == null)
        instance = new Localizer(locale);
      else instance.open(locale);
    }
    
    catch (Exception e) { instance = null; }
  }

  /**
   * Requires a prior successful init; returns true once the whole file has been read.
   */
  public static final boolean parseCurrent()
  {
    return instance.parseStream();
  }

  /**
   * Returns null for null, otherwise the stored value or the text itself.
   */
  public static final String localize(final String text)
  {
    String localized;
    
    if(null != text)
    {
      if(null == instance)
        return text;
      else if(null == (localized = (String)instance.strings.get(text)))
        return text;
      return localized;
    }
    return null;
    
  }

  /**
   * Codes map to 1 to 5 in supportedLocales order and null or unknown codes to 0; localeCode is
   * the inverse, so "fr" gives 4 and 4 gives back "fr", while 0 gives null.
   */
  public static final int localeIndex(final String code)
  {
    final int index;
    
    if(null == code)
      index = 0;
    else if("en".equals(code))
      index = 1;
    else if("de".equals(code))
      index = 2;
    else if("es".equals(code))
      index = 3;
    else if("fr".equals(code))
      index = 4;
    else if("it".equals(code))
      index = 5;
    else index = 0;
      
    return index;
  }

  public static final String localeCode(final int index)
  {
    String code;
    
    switch(index)
    {
      case 1:
        code = "en";
        break;
      case 2:
        code = "de";
        break;
      case 3:
        code = "es";
        break;
      case 4:
        code = "fr";
        break;
      case 5:
        code = "it";
        break;
      default:
        code = null;
    }
    
    return code;
  }
}
