package com.ibm.dltj.fst;

import com.ibm.dltj.GlossCollection;

import java.text.CharacterIterator;

/**
 * The Node interface is the abstract description of a node in the automaton
 * structure.
 */

public interface Node {

  static final String COPYRIGHT = "\n\n(C) Copyright Example Software Ltd. 2003, 2009.\n\n";
  
  public Node next(char c);

  /**
   * Returns null when no transition matches. Implementations move the iterator past the character
   * only on a match.
   */
  public Node next(CharacterIterator i);

  public Node previous(CharacterIterator i);

  public int num_trans();

  public int num_chars();

  public Node get_trans(int i);
  public char get_char(int i);
  public String get_chars(int i);

  public boolean isFinal();

  public GlossCollection getGloss();

  public Node nextRestricted(CharacterIterator i, int max);

  void dispose();

}
