package com.ibm.dltj.data;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a Map representation of the constraint codes
 * of a locale.  The Map takes the form of a Map of Maps.
 * The key of the outer, master Map is the first character
 * of a line.  The secondary Map it &quot;points&quot; to
 * is keyed by the second character.  The data of the
 * secondary Map is the Integer read from the line.
 * 
 */
public class ConstraintCodeMapFactory
{
  /**
   * Prefix for the name of the resource prior to the locale string.
   */
  private static final String PREFIX = "c_";

  /**
   * Extension for the name of the resource after the locale string.
   */
  private static final String EXTENSION = ".dat";

  /**
   * Created eagerly, and it holds no state, so sharing the one instance needs no locking.
   */
  private static ConstraintCodeMapFactory singleton = new ConstraintCodeMapFactory();

  static String getCopyright() { return BreakIteratorManager.getCopyright(); }

  private ConstraintCodeMapFactory()
  {
    // Intentionally empty
  }

  public static ConstraintCodeMapFactory getInstance()
  {
    return singleton;
  }

  /**
   * Each line "L,R,cost" becomes map[L][R] = cost; for "a,b,5" that gives {a={b=5}}. A later line
   * with the same pair replaces the earlier cost.
   */
  public Map createConstraintMap(String locale)
  {
    Map constraintMap = new HashMap();
    try
    {
      InputStream in = createInputStream(locale);
      if (in == null)
      {
        // A missing resource gives an empty map, not null.
        return constraintMap;
      }
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
      String line;
      while((line = reader.readLine()) != null)
      {
        if(line.startsWith("#"))	continue;
        if(line.length()==0) continue;
        String [] syntax = split(line, ',');
        // Lines with fewer than three fields are skipped; split stops at three, so the third field
        // keeps any further commas.
        if(syntax == null || syntax.length != 3) continue;
        // Only the first character of each state field counts; an empty field throws, and the
        // catch below then throws away every line read so far.
        Character leftState = new Character(syntax[0].charAt(0));
        Character rightState = new Character(syntax[1].charAt(0));
        Integer cost;
        try
        {
          cost = Integer.valueOf(syntax[2]);
        }
        catch(NumberFormatException e)
        {
          // A cost that does not parse as an integer is kept as 0, not skipped.
          cost = new Integer(0);
        }
        Map rightStates = (Map)constraintMap.get(leftState);
        if(rightStates == null)
        {
          rightStates = new HashMap();
          rightStates.put(rightState, cost);
          constraintMap.put(leftState, rightStates);
          continue;
        }
        rightStates.put(rightState,cost);      
      }
      // The reader is closed only when the loop ends normally; an exception leaves the stream
      // open.
      reader.close();
    }
    catch(Exception e)
    {
      // Return an empty map.
      return new HashMap();
    }
    return constraintMap;
  }

  private InputStream createInputStream(String locale)
  {
    // Lower-casing happens before the fallback, so "EN_US" tries "c_en_us.dat" and then
    // "c_en.dat". A null locale throws NullPointerException, which createConstraintMap turns into
    // an empty map.
    String lowercase = locale.toLowerCase();
    InputStream in = null;
    Class thisClass = getClass();
    in = thisClass.getResourceAsStream(getResourceName(lowercase));
    if (in == null && lowercase.length() > 2)
    {
      lowercase = lowercase.substring(0,2);
      in = thisClass.getResourceAsStream(getResourceName(lowercase));
    }
    return in;
  }

  private String getResourceName(String locale)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(PREFIX);
    buffer.append(locale);
    buffer.append(EXTENSION);
    return buffer.toString();
  }

  /**
   * Split the string into at most three tokens.
   * 
   * @param text
   * @param separ
   * @return the tokens found
   */
  private static String [] split(String text, char separ)
  {
    // Sized by text length, which is never fewer than the at most three tokens the loop stores.
    String [] val = new String[text.length()];
    int	n;
    int scan;
    // A trailing separator adds no empty token: for "a,b," the scan passes the end after "b" and
    // yields two tokens.
    for(n = 0, scan = 0; scan < text.length() && n < 3; n++)
    { int within;
        within = text.indexOf(separ, scan);
        if(within < 0)
        { within = text.length();
        }
        val[n] = text.substring(scan, within);
        scan = within + 1;
      }
    String [] out = new String[n];
    System.arraycopy(val, 0, out, 0, n);
    return out;
  }
}
