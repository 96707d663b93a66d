/*
 * A fixed set of part-of-speech values, each pairing a display name with a numeric id. A static
 * block finds the class's public fields of type DLTPos by reflection and fills id2pos from them.
 * parseId uses that map to turn an id back into its constant. An id that is not present, such as
 * 42, yields UNKNOWN.
 */
package com.ibm.dltj;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public final class DLTPos {
  public static final DLTPos     UNKNOWN       = new DLTPos("Unknown", 0);
  public static final DLTPos     PRONOUN       = new DLTPos("Pronoun", 1);
  public static final DLTPos     VERB          = new DLTPos("Verb", 2);
  public static final DLTPos     NOUN          = new DLTPos("Noun", 3);
  public static final DLTPos     ADJECTIVE     = new DLTPos("Adjective", 4);
  public static final DLTPos     ADVERB        = new DLTPos("Adverb", 5);
  public static final DLTPos     ADPOSITION    = new DLTPos("Adposition", 6);
  public static final DLTPos     INTERJECTION  = new DLTPos("Interjection", 7);
  public static final DLTPos     CONJUNCTION   = new DLTPos("Conjunction", 8);

  private final String name;
  private final int id;
  
  private static final Map id2pos = new HashMap();
  static {
    try {
      Class clazz = DLTPos.class;
      Field[] fields = clazz.getFields(); 
  
      for (int i = 0; i < fields.length; ++i) {
        Field field = fields[i];
        if (field.getType() == clazz) {
          DLTPos morphId = (DLTPos)field.get(null);
          if (morphId != null)
            id2pos.put(new Integer(morphId.id), morphId);
        }
      }
    } catch (IllegalAccessException ex) {
      ex.printStackTrace();
    }
  }
  
  static String getCopyright() {
    return "\n\n(C) Copyright Example Software Co. 2003, 2009.\n\n";
  }
  
  private DLTPos(String _name, int _id) {
    name = _name;
    id = _id;
  }

  public String toString() {
    return name.toString();
  }

  public int toId() {
    return id;
  }
  
  public static final DLTPos parseId(int id) {
    Object dp = id2pos.get(new Integer(id));
    return (dp != null)? (DLTPos) dp: UNKNOWN;
  }
}
