/*
 * Stores a node's outgoing transitions as parallel arrays, inChar holding characters and outNode
 * their targets, and finds transitions by binary search. Iterator lookups move the iterator only
 * when a transition matches. addChar inserts at the index lowerBound reports, so the searches rely
 * on inChar staying in ascending order. The node holds no gloss and is never final.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

public class NodeBSearch extends TransitionList {
  
  static String getCopyright() {
    return "\n\n(C) Copyright Example Software Ltd. 2003, 2009.\n\n";
  }
  
  public NodeBSearch() {
    super(1 << 3);
  }

  NodeBSearch(int ord) {
    super(ord);
  }
  
  /**
   * 
   * @param c
   * @return
   * <li> index , when contained into the set
   * <li> -(index of where it needs to be inserted) - 1
   */
  private final int lowerBound(char c) {
    int l = 0;
    int h = size - 1;
    while (l <= h) {
      int mid = (l + h) >> 1;
      char midVal = inChar[mid];
      if (midVal < c)
        l = mid + 1;
      else if (midVal > c)
        h = mid - 1;
      else
        return mid; // key found
    }
    // Example: with inChar {'a','c','e'} and c = 'd', l ends at 2, so this returns -3; addChar
    // turns it back into 2 with -idx - 1.
    return -(l + 1); // key not found.
  }
  

  private final Node binMatchInChar(char c) {
    int l = 0;
    int h = size - 1;
    while (l <= h) {
      int mid = (l + h) >>  1;
      char midVal = inChar[mid];
      if (midVal < c)
        l = mid + 1;
      else if (midVal > c)
        h = mid - 1;
      else
        return outNode[mid]; // key found
    }
    return null;
  }
  
  public final Node next(CharacterIterator i) {
    // The iterator moves forward only after a match, so a miss leaves its position unchanged.
    Node result =  binMatchInChar(i.current());
    if (result != null)
      i.next();
    return result;
  }

  public final Node previous(CharacterIterator i) {
    int start = i.getIndex();
    // previous() steps back before the lookup, so on a miss the saved index is restored.
    Node result =  binMatchInChar(i.previous());
    if (result == null)
      i.setIndex(start);
    return result;
  }

  public final Node next(char c) {
    return binMatchInChar(c);
  }

  public final void process_glosses(GlossProcessor p) {
  }

  public final int addChar(char c, int o, Node node)
                        throws DLTException {
    int idx = lowerBound(c);
    if (idx>=0) {
      // an existing transition may only be replaced in add-or-replace mode
      if (o != 1073741824) throw new DLTException(Messages
                .getString("cannot.replacetransition")); //$NON-NLS-1$
    }
    else {
      idx = -idx - 1;
      addOne(idx);
    }
    // Both branches reach here: a found slot gets its target replaced, and a new slot is filled.
    inChar[idx] = c;
    outNode[idx] = node;
    return idx;
  }

  public int removeChar(char c, int o) throws DLTException {
    int idx = lowerBound(c);
    // The o argument is unused; a missing transition throws.
    if (idx<0) {
      throw new DLTException(Messages.getString("cannot.removetransition")); //$NON-NLS-1$
    }
    removeOne(idx);
    return idx;
  }

  public boolean isFinal() {
    return false;
  }

  public GlossCollection getGloss() {
    return null;
  }

  public void setGloss(Object o) {
    throw new IllegalArgumentException(Messages.getString("cannot.setgloss")); //$NON-NLS-1$
  }

  public int getType() {
    return 2;
  }


}
