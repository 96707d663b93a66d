/*
 * Adds a part-of-speech check to the constraint-code filter for chains that carry no constraint
 * codes. doFilter runs the parent score first. When the NON_CONSTRAINT_ACCEPTANCE bit (4) is set,
 * it returns doPosFiliter's verdict instead. That check may clear the validity flags of verb
 * readings as a side effect.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class DeReformConstraintCodeComponentFilter extends ConstraintCodeComponentFilter {
  static String getCopyright() {
    return "\n\nLicensed Materials - Property of Example Software Co.\nASW16ZZ\n" +
    "(C) Copyright Example Software Co. 2003, 2009. All Rights Reserved.\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Software Co.\n\n";
  }

  public DeReformConstraintCodeComponentFilter(Map _twoKeyMap) {
    super(_twoKeyMap);
  }
  public int doFilter(Decomposer.Component comp) {
    if (comp == null) return Decomposer.ComponentFilter.NOT_ACCEPTABLE;
    int result = super.doFilter(comp);
    return ((result & NON_CONSTRAINT_ACCEPTANCE) != 0) ? 
      doPosFiliter(comp): result; 
  }

  /**
   * For every component after the first, the component is rejected while on_rule stays true. If
   * the previous component had content, on_rule stays true only when all of this component's valid
   * readings are verbs, and those verb flags are cleared. For example, a noun followed by a
   * verb-only part is rejected, while a noun followed by a noun passes. Any component with no
   * valid reading is rejected as well.
   */
  private int doPosFiliter(Decomposer.Component comp) {
    int noun_pos_code = DLTPos.NOUN.toId();
    int verb_pos_code = DLTPos.VERB.toId();
    int adj_pos_code = DLTPos.ADJECTIVE.toId();
    int adv_pos_code = DLTPos.ADVERB.toId();
    int cnt = 0;
    // content_found: the component has a valid noun, verb, adjective or adverb reading
    boolean content_found = false;
    boolean prev_content_found;
    boolean pos_found;
    boolean on_rule;
    for (; comp != null ; comp = comp.next, cnt ++) {
      ArrayList validity = (ArrayList) comp.validity;
      int pos_index = -1;
      prev_content_found = content_found;
      content_found = false;
      pos_found = false;
      on_rule = true;
      // A last component after one with no content is exempt; a middle component after one with no
      // content leaves on_rule true and is rejected.
      if (comp.next == null && prev_content_found == false)
        on_rule = false;
      for (Iterator it = ((GlossCollection)comp.element).iterator(); it.hasNext(); ) {
        int elem_pos = -1;
        Gloss g = (Gloss)it.next();
        if (g instanceof MidGloss) {
          FeatureSetGloss fsg = ((MidGloss)g).getFeatureGloss();
          if (fsg == null) continue;
          elem_pos = ((FeatureSetGloss)fsg).getPOS();
        } 
        else if (g.getType() == 15) 
          elem_pos = ((FeatureSetGloss)g).getPOS();
        else 
          continue;
        ++pos_index;

        // pos_index counts only readings that have a part of speech, so validity must hold one
        // flag for each such reading, in iteration order.
        if (((Boolean)validity.get(pos_index)).booleanValue() == false) continue;
        pos_found = true;
        if (cnt != 0 && prev_content_found) {
          if (elem_pos != verb_pos_code) {
            on_rule = false;
          } else {
            validity.set(pos_index, Boolean.valueOf(false));
          }
        }
        if (elem_pos == noun_pos_code || elem_pos == verb_pos_code 
            || elem_pos == adj_pos_code || elem_pos == adv_pos_code) {
          content_found = true;
        }
      }
	  if (pos_found == false) return Decomposer.ComponentFilter.NOT_ACCEPTABLE;
      if (cnt != 0 && on_rule == true) {
        return Decomposer.ComponentFilter.NOT_ACCEPTABLE;
      }
    }
    return Decomposer.ComponentFilter.DEFAULT_ACCEPTANCE;
  }
}
