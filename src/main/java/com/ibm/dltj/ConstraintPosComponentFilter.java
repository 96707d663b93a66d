/*
 * Scores a decomposition the way its parent does, but keys the two-level map by part-of-speech
 * digits instead of constraint codes. doFilter rejects a null or single-component chain. It then
 * ANDs the score of each adjacent pair into DEFAULT_ACCEPTANCE, with no start or end boundary
 * pairs.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.util.Map;

class ConstraintPosComponentFilter extends ConstraintCodeComponentFilter {
  static String getCopyright() {
    return "\n\nLicensed Materials - Property of Example Software Co.\nASW16ZZ\n" +
    "(C) Copyright Example Software Co. 2003, 2009. All Rights Reserved.\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Software Co.\n\n";
  }

  /**
   * Key used when a reading has no feature gloss, so such a reading scores only if the map has an
   * entry for this character.
   */
  private static final char DUMMY_CHAR = Character.MAX_VALUE;

  public ConstraintPosComponentFilter(Map _twoKeyMap) {
    super(_twoKeyMap);
  }

  public int doFilter(Decomposer.Component comp) {
    int result;
    if (comp == null) return Decomposer.ComponentFilter.NOT_ACCEPTABLE;
    if (comp.next == null) return Decomposer.ComponentFilter.NOT_ACCEPTABLE;
    result = DEFAULT_ACCEPTANCE;
    for (; comp != null ; comp = comp.next) {
      if (comp.next != null) {
          result &= checkConstraintPOS(((GlossCollection)comp.element).first, 
                                      ((GlossCollection)comp.next.element).first);
      } 
    }
    return result;
  }

  /**
   * Turns each reading's part of speech into a base-10 digit character with Character.forDigit, so
   * POS 3 becomes '3', and a value outside 0 to 9 gives '\0'. Returns the first positive map value
   * over all src and dest pairs, else 0. One unscored pair therefore zeroes the AND in doFilter.
   */
  private int checkConstraintPOS(GlossListElement src, GlossListElement dest) {
    char code1 = DUMMY_CHAR;
    char code2 = DUMMY_CHAR;
    int value;
    for (; src != null ; src = src.next) {
      code1 = DUMMY_CHAR;
      if (src.gloss instanceof MidGloss) {
        FeatureSetGloss fsg = ((MidGloss)src.gloss).getFeatureGloss();
        if (fsg != null)
          code1 = Character.forDigit(fsg.getPOS(), 10);
        for (GlossListElement p = dest; p != null ; p = p.next) {
          code2 = DUMMY_CHAR;
          if (p.gloss instanceof MidGloss) {
            FeatureSetGloss fsg2 = ((MidGloss)p.gloss).getFeatureGloss();
            if (fsg2 != null)
              code2 = Character.forDigit(fsg2.getPOS(), 10);
            if ((value = getConstraintCodeFeature(code1, code2)) > 0) 
              return value;
          }
        }
      } 
    }
    return 0;
  }
}
