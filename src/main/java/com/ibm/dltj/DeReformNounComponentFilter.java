/*
 * Accepts or rejects a decomposition by combining the analyzer's case state with the readings of
 * the last component. If both lower case and title case are permitted, the chain is accepted
 * outright. With lower case alone, it is accepted when the tail has a valid non-noun reading. With
 * title case alone, it is accepted when the tail has a valid noun reading. Both helpers walk to
 * the tail component, count only readings that have a part of speech, and skip those whose
 * validity flag is false.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.util.ArrayList;
import java.util.Iterator;

class DeReformNounComponentFilter implements Decomposer.ComponentFilter {
  static String getCopyright() {
    return "\n\nLicensed Materials - Property of Example Software Co.\nASW16ZZ\n" +
    "(C) Copyright Example Software Co. 2003, 2009. All Rights Reserved.\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Software Co.\n\n";
  }

  private UniLexAnalyzerEu analyzer;
  /**
   * Shared by every instance and used only to ask whether lower or title case is permitted.
   */
  static CaseGloss lowerCase = new CaseGloss("lower");
  static CaseGloss titleCase = new CaseGloss("Title");

  DeReformNounComponentFilter(UniLexAnalyzerEu _an) {
    analyzer = _an;
  }
  public int doFilter(Decomposer.Component comp) {
    int content = CaseGloss.applyMethod(analyzer.getMatchCase(), 
                                        analyzer.getCasePromotion());
    boolean match1 = lowerCase.permitsCase(content, analyzer.getCaseHandlingMethod());
    boolean match2 = titleCase.permitsCase(content, analyzer.getCaseHandlingMethod());
    return (match1 && match2) || (match1 && !hasAllNounList(comp)) || 
           (match2 && hasNounElement(comp))?
      Decomposer.ComponentFilter.DEFAULT_ACCEPTANCE: Decomposer.ComponentFilter.NOT_ACCEPTABLE;
  }

  /**
   * Returns true at the first valid noun reading in the tail. It returns false when there is none,
   * including a tail with no part-of-speech readings.
   */
  private boolean hasNounElement(Decomposer.Component comp) {
    while (comp.next != null) 
      comp = comp.next;
    int noun_pos_code = DLTPos.NOUN.toId();
    GlossCollection element = (GlossCollection) comp.element;
    Iterator iterator = element.iterator();
    int numNoun = 0;
    ArrayList validity = (ArrayList) comp.validity;
    int pos_index = -1;
    for (; iterator.hasNext(); ) {
      int elem_pos;
      Gloss g = (Gloss)iterator.next();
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

      // A reading whose flag is false, such as a verb reading cleared by
      // DeReformConstraintCodeComponentFilter, is ignored here.
      if (((Boolean)validity.get(pos_index)).booleanValue() == false) continue;
      if (elem_pos == noun_pos_code) return true;
    }
    return false;
  }

  /**
   * Returns false at the first valid non-noun reading. A tail with no valid part-of-speech
   * readings therefore counts as all-noun, and lower case alone then rejects it.
   */
  private boolean hasAllNounList(Decomposer.Component comp) {
    while (comp.next != null) 
        comp = comp.next;
    int noun_pos_code = DLTPos.NOUN.toId();
    GlossCollection element = (GlossCollection) comp.element;
    Iterator iterator = element.iterator();
    int numNoun = 0;
    int has_others = 0;
    ArrayList validity = (ArrayList) comp.validity;
    int pos_index = -1;
    for (; iterator.hasNext(); ) {
      int elem_pos;
      Gloss g = (Gloss)iterator.next();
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

      if (((Boolean)validity.get(pos_index)).booleanValue() == false) continue;
      if (elem_pos != noun_pos_code) return false;
    }
    return true;
  }
}
