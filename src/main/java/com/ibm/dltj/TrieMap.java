package com.ibm.dltj;

import com.ibm.dltj.fst.Net;

import java.text.CharacterIterator;
import java.util.Iterator;

public class TrieMap extends Net {
  
  // static methods
  
  static String getCopyright() {
    return "\n\n(C) Copyright Example Works 2003, 2009.\n\n";
  }

  
  /**
   * Exactly like add but no checked exceptions are thrown or need to be caught.
   * When <code>add()</code> fails, an <code>IllegalArgumentException()</code> is thrown instead.
   * @param ci a character iterator, but only the substring between the indices is actually stored
   * @param length the length of the words to be entered
   * @param o the object to add
   * @throws IllegalArgumentException is thrown when the operation fails
   */
  public final void put(CharacterIterator ci, int length, Object o) {
     try {
        add(ci, length, o);
    } catch (DLTException e) {
        // The checked DLTException is dropped, and callers see only a generic message.
        throw new IllegalArgumentException(Messages.getString("fail.operation")); //$NON-NLS-1$
    }
  }
  
  @Override
  public Iterator iterator() { return super.iterator(); }
  
}
