package com.ibm.dltj;

import com.ibm.dltj.fst.Node;

import java.text.CharacterIterator;
import java.util.ArrayList;

/**
 * A state machine that tells a {@link ConstraintDecomposer} which components may follow each other
 * in a decomposition.
 */
interface ConstraintChecker {
  /** Returns the state a decomposition starts in. */
  Node init_state();

  /**
   * Returns the state reached from <code>n</code> on the component whose glosses are
   * <code>elem</code>, or null when the component may not follow.
   */
  Node next_state(GlossListElement elem, ArrayList newValidity,
                  Node n, CharacterIterator pItr, int subindex,
                  int nindex, int lim_index);

  /** Returns the index where the next component starts. */
  int next_index(GlossCollection elem, Node n, int subindex, int lim_index);

  /** Tells whether a decomposition may end in state <code>n</code> at <code>subindex</code>. */
  boolean is_final(GlossCollection elem, Node n, int subindex, int lim_index);

  /** Returns the glosses to record for a component reached in state <code>n</code>. */
  GlossCollection get_element(Node n, GlossCollection src);

  /** True when the decomposer stops at the first gloss of a component that it recursed on. */
  boolean canCheckAll();
}
