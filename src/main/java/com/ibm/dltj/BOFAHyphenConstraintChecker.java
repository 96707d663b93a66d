/*
 * BOFA checker variant that treats a lone hyphen specially. When the step from so_far_index to
 * next_index is one character and that character is '-', the state follows the '-' transition
 * instead of the glosses' combined BOFA. Otherwise it behaves like the base next_state.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.Node;

import java.text.CharacterIterator;
import java.util.ArrayList;

class BOFAHyphenConstraintChecker extends BOFAConstraintChecker {

  UniLexAnalyzer owner;

  static String getCopyright(){
    return "\n\n(C) Copyright Sample Lexica Ltd. 2003, 2009.\n\n";
  }

  public BOFAHyphenConstraintChecker(UniLexAnalyzer ula) {
    super();
    owner = ula;
  }

  @Override
public Node next_state(GlossListElement val, ArrayList len,
      Node currentState, CharacterIterator iterator, int so_far_index,
      int next_index, int len_so_far) {
    if (currentState != null) {

      if (next_index - so_far_index == 1) {
        // A single '-' character follows the '-' transition
        iterator.setIndex(so_far_index);

        if (iterator.current() == '-') {
          return currentState.next('-');

        }
      }
      {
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
}
