/*
 * Enumerates the ways a token range can be split into dictionary components, by depth-first
 * search. The protected decompose records the token bounds, clears the match buffer and recurses
 * from the checker's initial state. Each level calls the subclass lookup to push matches starting
 * at the current index. For each reading it asks the checker for the next state, the end index and
 * the element. When the checker reports a final state, the Component chain headed by
 * component_buffer's first slot goes to store_sequence and num_decomp grows by one. reset must run
 * first, because num_decomp starts at -1.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.Node;

import java.text.CharacterIterator;
import java.util.ArrayList;

abstract class ConstraintDecomposer implements Decomposer {
  static String getCopyright() {
    return "\n\n(C) Copyright Example Software Co. 2003, 2009.\n\n";
  }  public static final int DECOMP_POLICY_FIRST    = 0;
  public static final int DECOMP_POLICY_ALL      = 1;

  protected int policy;
  protected boolean grouping;
  protected CharacterIterator pItr;
  protected ConstraintChecker pChk;
  /**
   * -1 means reset has not been called yet, and decompose throws while it stays -1.
   */
  protected int num_decomp = -1;
  protected int upto_index;
  protected final MatchBuffer match_buffer;
  /**
   * Component objects are reused across recursion depths and added when a depth has none yet. The
   * chain starting at getFirst is what store_sequence receives.
   */
  protected final ObjectBuffer component_buffer;
  private int  wholeToken_start_index;
  private int  wholeToken_end_index;

  protected ConstraintDecomposer() {
    policy = DECOMP_POLICY_ALL;
    grouping = true;
    match_buffer = new MatchBuffer();
    component_buffer = new ObjectBuffer();
    component_buffer.add(new Decomposer.Component());
  }

  public void reset() { 
    num_decomp = 0;
    grouping = true;
  }

  protected void decompose(int start, int end, CharacterIterator pos, 
                           ConstraintChecker pCstrChk) {

    if (num_decomp == -1)
      throw new IllegalStateException(Messages.getString("wrong.call.reset"));
    
    wholeToken_start_index = start;
    wholeToken_end_index   = end;
    upto_index = start;
    pItr = pos;
    pChk = pCstrChk;
    match_buffer.clear();
    decompose(start, 
              end, 
              (Decomposer.Component)component_buffer.getFirst(), 
              pChk.init_state(), 0);
  }

  private void decompose(int start_index, int end_index, 
                         Decomposer.Component parent, Node pState, int level) {
    Decomposer.Component current;
    Node next_state;
    GlossCollection g;
    int temp_index;

    // Keeps the furthest start index any recursion level has reached.
    upto_index = (upto_index > start_index)? upto_index: start_index;
    current = (Decomposer.Component)component_buffer.get(level);
    if (current == null) {
      component_buffer.add(current = new Decomposer.Component());
    }

    parent.next = current;
    // Matches from this level's lookup sit above topmost. Restoring mpos at the end pops them, so
    // the caller's loop still sees its own matches.
    int topmost = match_buffer.mpos;
    pItr.setIndex(start_index);

    lookup();
    // Walks this level's matches from the most recently pushed one downward.
    for (int k = match_buffer.mpos - 1; k >= topmost; k--) {
      if (can_proceed() == false) return;

      g = match_buffer.gloss[k];
      temp_index = match_buffer.index[k];
      // Skips a single match spanning the whole token, so a word is never returned as a split into
      // itself.
      if (start_index == wholeToken_start_index   && 
          temp_index == wholeToken_end_index) continue;

      for (GlossListElement element = g.first; 
           element != null; element = element.next) { 
        if (can_proceed() == false) return;

        if (isObsoleteWord(element)) {
          continue;
        }
        ArrayList newValidity = new ArrayList();
        if ((next_state = pChk.next_state(element, newValidity, pState, pItr, 
                                             start_index, temp_index, end_index)) == null) {
          
          continue;
        }

        int sub_index = pChk.next_index(g, next_state, temp_index, end_index);

        current.start = start_index;
        current.end = sub_index;
        current.element = pChk.get_element(next_state, g);
        current.validity = newValidity;
        // Once one reading completes the token, the loop stops trying the other readings of this
        // match.
        if (pChk.is_final(g, next_state, sub_index, end_index)) {
          current.next = null;
          
          store_sequence(start_index, sub_index, 
                         (Decomposer.Component)component_buffer.getFirst(), num_decomp ++ );

          break;
        }
        decompose(sub_index, end_index, current, next_state, level + 1);
        // When the checker can check every reading at once, one recursive descent per match is
        // enough.
        if (pChk.canCheckAll()) break; 
      }
    }
    match_buffer.mpos = topmost;
  }

  protected abstract void lookup();
  protected abstract boolean isObsoleteWord(GlossListElement e);

  /**
   * Under DECOMP_POLICY_FIRST, the search stops as soon as one decomposition is stored and
   * num_decomp becomes 1.
   */
  protected boolean can_proceed() {
    return (policy == DECOMP_POLICY_ALL)? true:
           (num_decomp == 0)? true: false;
  }

  protected void setPolicy(int p){
    policy = p;
  } 

  protected void setGrouping(boolean g) {
    grouping = g;
  }

  protected boolean getGrouping() {
    return grouping;
  }

  public CharacterIterator getSourceText() {
    // Returns a clone, so moving it does not move the iterator the search uses.
    return (pItr != null)? (CharacterIterator) pItr.clone(): null;
  }
}
