/*
 * Abstract base for a final node that carries only a gloss and no outgoing transitions: lookups
 * give null, zero or an empty string, isFinal is true, and adding or removing characters throws
 * DLTException.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

abstract class NodeBaseGloss implements WritableNode {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Software Ltd. 2003, 2009.\n\n";
  }
  /**
   * Holds either a single Gloss or a GlossCollection; getGloss accepts only those two.
   */
  Object gloss;

  public final GlossCollection getGloss() {
    // A single Gloss is wrapped in a new GlossCollection on each call; null or any other type
    // throws UnsupportedOperationException.
    if (gloss instanceof GlossCollection) return (GlossCollection) gloss;
    else if (gloss instanceof Gloss) return new GlossCollection((Gloss)gloss);
    else throw new UnsupportedOperationException();
  }

  public final void setGloss(Object gc) {
    gloss = gc;
  }

  public final void process_glosses(GlossProcessor gp) throws DLTException {
          // Replaces the stored gloss with whatever the processor returns, which getGloss must
          // then be able to read.
          gloss = gp.process(gloss);
  }
  

  public final int num_chars() {
    return 0;
  }

  public final boolean isFinal() {
    return true;
  }
  public Node next(CharacterIterator i) {
    return null;
  }
  public Node previous(CharacterIterator i) {
    return null;
  }
  public Node next(char c) {
    return null;
  }
  public int num_trans() {
    return 0;
  }
  public Node get_trans(int n) {
    return null;
  }
  /**
   * Ignores the request, unlike the character edits below, which throw.
   */
  public void set_trans(int n,Node node) {};
  public int addChar(char c, int o, Node node) throws DLTException {
    throw new DLTException(Messages.getString("cannot.addtransition")); //$NON-NLS-1$
  }
  public int removeChar(char c, int o) throws DLTException {
    throw new DLTException(Messages.getString("cannot.removefinal")); //$NON-NLS-1$
  }
  public Node dupRemoveChar(char c) throws DLTException {
    throw new DLTException(Messages.getString("cannot.dupremove")); //$NON-NLS-1$
  }
  public char get_char(int i) { return 0; }
  public String get_chars(int i) { return ""; }

  public void deallocate() {
  }

  public void dispose() {}
}
