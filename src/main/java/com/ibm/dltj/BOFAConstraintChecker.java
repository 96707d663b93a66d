/*
 * Constraint checker that walks BOFAConstraintNode states using the BOFA feature of glosses.
 * next_state ORs the BOFA values of every gloss in a list into one character and follows that
 * transition. is_final accepts only when the consumed length equals the full length and the state
 * is final. init_state starts from a fixed entry of BOFAConstraintNode.values.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.BOFAConstraintNode;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;
import java.util.ArrayList;

class BOFAConstraintChecker implements ConstraintChecker {

  static String getCopyright(){
    return "\n\n(C) Copyright Sample Lexica Ltd. 2003, 2009.\n\n";
  }

  public final Node init_state() {
    return BOFAConstraintNode.values[16];
  }

  /**
   * BOFA is read from a FeatureSetGloss, either directly or through a MidGloss wrapper; any other
   * gloss type contributes 0.
   */
  int getElementBOFA(GlossListElement pe) {
    FeatureSetGloss fseg = null;
    if (pe.gloss instanceof MidGloss) {
      fseg = ((MidGloss) pe.gloss).getFeatureGloss();
    } else if (pe.gloss instanceof FeatureSetGloss) {
      fseg = (FeatureSetGloss) pe.gloss;
    }
    return (fseg != null)? fseg.getBOFA() : 0;
  }

  public Node next_state(GlossListElement val,
               ArrayList len,
               Node currentState,
               CharacterIterator iterator, int so_far_index,
               int next_index, int len_so_far) {
    if (currentState != null) {
      // Combine the BOFA values of all glosses and follow that transition
      {
        // Example: glosses with BOFA 1 and 4 combine to 5, so transition 5 is followed. If every
        // gloss contributes 0, the state becomes null, which ends the path.
        char c = 0;
        while (val != null) {
          c |= getElementBOFA(val);
          val = val.next;
        }
        if (c != 0) {
          currentState = currentState.next(c);
        } else {
          currentState = null;
        }
      }
      return currentState;
    } else {
      return null;
    }
  }

  public final int next_index(GlossCollection lst,
                Node state,
                int so_far_index, int len_so_far) {
    // Both branches return so_far_index unchanged, whatever the state.
    if ((state != null) && state.num_trans() > 0) {
      return so_far_index;
    } else {
      return so_far_index;
    }
  }

  public final boolean is_final(GlossCollection lst,
                  Node curr_state,
                  int so_far_index,
                  int len_so_far) {
    // curr_state must be non-null once the lengths match, since isFinal is called on it.
    return (so_far_index == len_so_far) && (curr_state.isFinal());
  }

  public GlossCollection get_element(Node state, GlossCollection res) {
    return res;
  }

  public boolean canCheckAll() {
    return true;
  }
}
