/*
 * Follows a constraint automaton over dictionary readings. The constructor builds a single state
 * node from a two-level code map, given directly or built from a constraint string, and init_state
 * returns that node as the start state. For a list of readings, next_state takes the first element
 * whose mid gloss holds a constraint-code gloss and follows that code from the current node. A
 * null result tells the decomposer to skip the reading.
 */
package com.ibm.dltj;

import com.ibm.dltj.data.ConstraintCodeMapFactory;
import com.ibm.dltj.fst.ConstraintStateNode;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.ConstraintCodeGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Map;

class ConstraintCodeChecker implements ConstraintChecker {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Software Co. 2003, 2009.\n\n";
  }  private final Node node;
  public ConstraintCodeChecker(Map _twoKeyMap) {
    node = new ConstraintStateNode(_twoKeyMap);
  }
  public ConstraintCodeChecker(String constraint) {
    this(ConstraintCodeMapFactory.getInstance().createConstraintMap(constraint));
  }
  
  public GlossCollection get_element(Node n, GlossCollection src) {
    return src;
  }
  public Node init_state() {
    return node;
  }
  public boolean is_final(GlossCollection elem, Node n, int subindex, int lim_index){
    // A state counts as final only when the match has reached the limit index and the node itself
    // is final.
    return (n == null)? false: subindex == lim_index && n.isFinal();
  }
  public int next_index(GlossCollection elem, Node n, int subindex, int lim_index){
    // Both branches return subindex, so a component always ends where its dictionary match ended.
    return (n == null)? subindex: subindex;
  }
  public Node next_state(GlossListElement elem, ArrayList newValidity, 
                         Node n, CharacterIterator pItr, int subindex, 
                         int nindex, int lim_index) {
    if (n == null || elem == null) 
      return null;
    for (; elem != null; elem = elem.next) {
      if (elem.gloss instanceof MidGloss && 
          ((MidGloss)elem.gloss).getGloss(ConstraintCodeGloss.class) != null) {
        ConstraintCodeGloss ccg = (ConstraintCodeGloss)((MidGloss)elem.gloss).getGloss(ConstraintCodeGloss.class);
        return n.next(ccg.getCode());
      }
    }
    return null;
  }

  /**
   * Returning false lets the decomposer go on to sibling readings after exploring one reading.
   */
  public boolean canCheckAll() {
    return false;
  }
}
