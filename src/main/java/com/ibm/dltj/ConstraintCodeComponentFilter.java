/*
 * Scores a decomposition by looking up each adjacent pair of constraint codes in a two-level map,
 * keyed first by the earlier code and then by the later one. doFilter walks the component chain in
 * three kinds of pair: a synthetic start element with the first component, each component with its
 * successor, and the last component with a synthetic end element. It ANDs the pair scores
 * together. A pair with a positive map entry returns that entry at once; checkConstraintCode
 * decides what every other pair returns.
 */
package com.ibm.dltj;

import com.ibm.dltj.gloss.ConstraintCodeGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.util.Map;

class ConstraintCodeComponentFilter implements Decomposer.ComponentFilter {

  static String getCopyright() {
    return "\n\nLicensed Materials - Property of Example Software Co.\nASW16ZZ\n" +
    "(C) Copyright Example Software Co. 2003, 2009. All Rights Reserved.\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Software Co.\n\n";
  }

  private static final char FIRST_TRANSITION_CODE = '^';
  private static final char LAST_TRANSITION_CODE = '$';
  protected static final int GROUPTYPE_ACCEPTANCE = 2;
  protected static final int NON_CONSTRAINT_ACCEPTANCE = 4;
  /**
   * Static, so every instance shares them, and each construction rebuilds them. They carry only
   * the '^' or '$' code, so the boundary pairs are scored like ordinary pairs.
   */
  private static GlossListElement startElement;
  private static GlossListElement endElement;

  private Map twoKeyMap;
  public ConstraintCodeComponentFilter(Map _twoKeyMap) {
    try {
      startElement = new GlossListElement(new MidGloss(new Gloss[]{new ConstraintCodeGloss(FIRST_TRANSITION_CODE)}), null);
      endElement   = new GlossListElement(new MidGloss(new Gloss[]{new ConstraintCodeGloss(LAST_TRANSITION_CODE)}), null);
    } catch (DLTException e) {
      throw new Error(Messages.getString("error.internal"));
    }
    twoKeyMap = _twoKeyMap;
  }

  /**
   * Tries every constraint code in src against every code in dest and returns the first positive
   * map value. If no pair scores, the result is 0 when any src code is not '^' or any dest code is
   * not '$'. Otherwise it is DEFAULT_ACCEPTANCE | NON_CONSTRAINT_ACCEPTANCE (1 | 4 = 5), which
   * happens for example when neither list carries a constraint code at all.
   */
  private int checkConstraintCode(GlossListElement src, GlossListElement dest) {
    int result = Decomposer.ComponentFilter.DEFAULT_ACCEPTANCE;
    int val;
    boolean notFirst = false;
    boolean notLast = false;
    int maxvalue = Integer.MIN_VALUE;

    for (; src != null ; src = src.next) {
      if (src.gloss instanceof MidGloss && 
          ((MidGloss)src.gloss).getGloss(ConstraintCodeGloss.class) != null) {
        ConstraintCodeGloss ccg = (ConstraintCodeGloss)((MidGloss)src.gloss).getGloss(ConstraintCodeGloss.class);
        if (ccg.getCode() != FIRST_TRANSITION_CODE) notFirst = true;
        GlossListElement p = dest;
        for (; p != null ; p = p.next) {
          if (p.gloss instanceof MidGloss && 
              ((MidGloss)p.gloss).getGloss(ConstraintCodeGloss.class) != null) {
            ConstraintCodeGloss ccg2 = (ConstraintCodeGloss)((MidGloss)p.gloss).getGloss(ConstraintCodeGloss.class);
            if (ccg2.getCode() != LAST_TRANSITION_CODE) notLast = true;
            val = getConstraintCodeFeature(ccg.getCode(), ccg2.getCode());
            if (val > 0) return val;
          }
        }
      }
    }
    if (notFirst == true || notLast == true) result &= ~Decomposer.ComponentFilter.DEFAULT_ACCEPTANCE;
    else result = Decomposer.ComponentFilter.DEFAULT_ACCEPTANCE | NON_CONSTRAINT_ACCEPTANCE;
    return result;
  }

  public int doFilter(Decomposer.Component comp) {
    int result;
    if (comp == null) return Decomposer.ComponentFilter.NOT_ACCEPTABLE;
    // The pair results are ANDed, so only bits common to every pair survive. For example, a start
    // pair scoring 2 and a later pair scoring 5 give 2 & 5 = 0.
    result = checkConstraintCode(startElement, ((GlossCollection)comp.element).first);
    for (; comp != null ; comp = comp.next) {
      if (comp.next != null){
        result &= checkConstraintCode(((GlossCollection)comp.element).first, 
                                      ((GlossCollection)comp.next.element).first);
      } else {
        result &= checkConstraintCode(((GlossCollection)comp.element).first, endElement);
      }
    }
    return result;
  }

  /**
   * Returns 0 when either key is absent, so a missing entry never counts as a positive score.
   */
  protected int getConstraintCodeFeature(char prev, char post) {
    Map m = (Map)twoKeyMap.get(new Character(prev));
    if (m == null) return 0;
    Integer stat = (Integer)m.get(new Character(post));
    return (stat == null)? 0: stat.intValue();
  }

}
