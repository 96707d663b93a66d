/*
 * Computes inflected surface forms from a lemma using rule children of type TransformRuleGloss and
 * an optional TransformClassGloss, which can supply an alternative lemma and inflection positions.
 * getSurfaceform matches a rule's match string against the end of the lemma, or against one
 * hyphen- or space-separated part of it, and binds wildcard characters as it goes.
 * ExtractArabicRules then pulls parenthesised position rules out of the replacement, inflectPart
 * rebuilds each semicolon-separated part, applyArabicRules edits at class positions, and rule
 * flags finally add "ge" or "zu" or split the word. read leaves the class gloss as an index
 * placeholder that recalcPointers must replace with the real gloss before getSurfaceform casts it.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * A TransformGloss is a transform for a certain surfaceform. It has a number of
 * child TransformRuleGloss objects.
 *
 */
public class TransformGloss extends AbstractGlossVectorGloss {

  /**
   * Class gloss or null; between read and recalcPointers it is a MapperGloss holding only an
   * index, and getSurfaceform casts it to TransformClassGloss.
   */
  private Gloss _classGloss;
  
  /**
   * Every character here is a wildcard in match and replacement strings; a wildcard's index in
   * this string is also its slot in the per-call binding buffer built in getSurfaceform.
   */
  private static final String WILD_CARDS  = "~!@#$%^&*{[/]}+";
  /**
   * A trailing "?n", with n a digit from 1 to 9, on a match or replacement part selects the n-th
   * hyphen- or space-separated part of the word.
   */
  private static final char   CODE_INFLECT_PART = '?';
  /**
   * Splits the replacement into parts, each applied by one inflectPart call in order.
   */
  private static final String CODE_SEPARATE_PART = ";";
  /**
   * Parentheses enclose one Arabic position rule inside a replacement string.
   */
  private static final char   BEGIN_INSERT_PART = '(';
  private static final char   END_INSERT_PART = ')';
  /**
   * Markers read by ExtractArabicRules: "(n\)" deletes, "(n^text)" inserts, "(n=text)" replaces
   * and "(<text)" prefixes, with n a digit from 1 to 9.
   */
  protected static final char ARABIC_DELETE = '\\';
  protected static final char ARABIC_INSERT = '^';
  protected static final char ARABIC_REPLACE = '=';
  protected static final char ARABIC_PREFIX = '<';

  /**
   * Type codes stored in ArabicRule and tested in ArabicRule.applyRule.
   */
  static int RULE_DELETE = 0;
  static int RULE_INSERT = 1;
  static int RULE_REPLACE = 2;
  static int RULE_PREFIX = 3;
  
  static String copyright() {
    return "\n\n(C) Copyright Example Company 2003, 2009.\n\n";
  }

  public TransformGloss() {

  }

  /**
   * The rule array becomes the element vector through super; classGloss may be null.
   */
  public TransformGloss(TransformClassGloss classGloss,
                        TransformRuleGloss[] ruleGlosses) throws DLTException {
    super(ruleGlosses);
    _classGloss = classGloss;
  }

  public Gloss getTransformClassGloss() {
    return _classGloss;
  }
  
  public int getType() {
    return 35;
  }

  public void read(DataInputStream in, int dltVersion) throws IOException,
      DLTException {
    super.read_(in, dltVersion);

    // A negative index means no class gloss, matching the -1 that write emits.
    int clIdx = in.readInt();
    if (clIdx >=0)
      _classGloss = new MapperGloss(clIdx);
  }
  
  public void write(DataOutputStream out, GlossMapper mapper)
     throws IOException, DLTException {
   // A transform with no rules cannot be written.
   if (element.length == 0) {
     throw new DLTException(Messages.getString("error.length")); //$NON-NLS-1$
   }
    super.write_(out, mapper);

    // -1 stands for a missing class gloss so that read's check for an index of 0 or more skips it.
    int v = -1; 
    if (_classGloss != null)
      v = mapper.getGlossIndex(_classGloss);
    out.writeInt(v);  
  }

  public void recalcPointers(Gloss[] gl) {
    super.recalcPointers(gl);
    // gl must be the same table the index was written against; an already resolved gloss is left
    // as it is.
    if (_classGloss instanceof MapperGloss) {
      _classGloss = gl[((MapperGloss)_classGloss).map];
    }
  }

  public int hashCode() {
    // The class gloss is mixed in only when present, keeping the hash consistent with equals.
    int v = super.hashCode_();
    if (_classGloss != null)
    	v = 17 * v + _classGloss.hashCode();
    return v;
  }

  public boolean equals(Object o) {
    if (o instanceof TransformGloss == false) {
      return false;
    }
    TransformGloss gl = (TransformGloss) o;
    
    // Class glosses must both be null or be equal before the rule vectors are compared.
    if (_classGloss == null) {
    	if (gl._classGloss != null)
    		return false;
    } else {
    	if (!(_classGloss.equals(gl._classGloss)))
    		return false;
    }
    
    return super.equals(gl);
  }

  public boolean isSimilar(Object o) {
    // A transform is never similar to anything, including another transform.
    return false;
  }


  public String toString() {
    // Gives "Transform(class;rule;rule;)", with every entry followed by ';'.
    StringBuilder buf = new StringBuilder();
    buf.append("Transform("); //$NON-NLS-1$
    if (_classGloss != null) {
      buf.append(_classGloss.toString());
      buf.append(';');
    }
    for (int i = 0; i < element.length; i++) {
      buf.append( element[i].toString() );
      buf.append(';');
    }
    buf.append(')');
    buf.trimToSize();
    return buf.toString();
  }

  /**
   * Determines if a rule is applicable to a certain surfaceform.
   * @param ruleIdx the index of the rule
   * @param lemma the lemma to apply the rule to
   * @return true if the rule applies, false if not
   */
  public boolean doesRuleApply(int ruleIdx, String lemma) {
    // Runs the full surface-form computation; the rule applies exactly when that yields a non-null
    // result.
    if (getSurfaceform(ruleIdx,lemma) == null)
      return false;
    return true;
  }


/**
 * Returns the part of speech of the given rule.
 * @param ruleIdx the index of the rule
 * @return the part of speech, or 0 if the index is not a valid rule
 */
  public int getPOS(int ruleIdx) {
    // An index out of range or a child that is not a rule yields 0; getFeatureMaskCount and
    // getFeatureMask guard the same way.
    if ( (ruleIdx<0) || (ruleIdx > (numChildren()-1))) {
      return 0;
    }
    if (!(getChild(ruleIdx) instanceof TransformRuleGloss)) {
      return 0;
    }
    return ((TransformRuleGloss) getChild(ruleIdx)).getPOS();
  }
    
  public int getFeatureMaskCount(int ruleIdx) {
    if ( (ruleIdx<0) || (ruleIdx > (numChildren()-1))) {
      return 0;
    }
    if (!(getChild(ruleIdx) instanceof TransformRuleGloss)) {
      return 0;
    }
    return ((TransformRuleGloss) getChild(ruleIdx)).getMaskN();
  }
    
  public int getFeatureMask(int ruleIdx, int maskIdx) {
    if ( (ruleIdx<0) || (ruleIdx > (numChildren()-1))) {
      return 0;
    }
    if (!(getChild(ruleIdx) instanceof TransformRuleGloss)) {
      return 0;
    }
    return ((TransformRuleGloss) getChild(ruleIdx)).getMask(maskIdx);
  }
  
  
/**
 * This function computes a surfaceform for the current rule and lemma.
 * The position of the inflection is determined as follows:
 * -If getPositions() of the TransformClassGloss is a length-1 array and the
 *  replacement contains no Arabic rules, that position is used; otherwise the
 *  position is 0.
 * @param ruleIdx the index of the rule
 * @param lemma the lemma to apply the rule to
 * @return the surfaceform, or null if the rule does not apply to the surfaceform
 */
  public String getSurfaceform(int ruleIdx, String lemma) {
    // Example: match "en", replacement "t", no class gloss, lemma "lopen": the match fits at
    // offset 3, inflectPart removes "en" and inserts "t", giving "lopt".
    if ( (ruleIdx<0) || (ruleIdx > (numChildren()-1))) {
      return null;
    }
    if (!(getChild(ruleIdx) instanceof TransformRuleGloss)) {
      return null;
    }

    // Filled by ExtractArabicRules and consumed by applyArabicRules.
    List arabicRuleList = new LinkedList();
    
    TransformRuleGloss child = (TransformRuleGloss) getChild(ruleIdx);
    String w = lemma;

    // A non-empty alternative lemma replaces the caller's lemma entirely; an empty one is ignored.
    if (getTransformClassGloss() != null && ((TransformClassGloss)getTransformClassGloss()).getAltLemma() != null) {
      if ( (((TransformClassGloss)getTransformClassGloss()).getAltLemma().length() > 0) )
        w = ((TransformClassGloss)getTransformClassGloss()).getAltLemma();
    }

    String wOrg = w;
    String m = child.getMatch();
    int partOfMatched = 0;
    
    // Strips a "?n" part selector, for example match "en?2" gives partOfMatched 2 and m "en".
    if (
        (m.length() > 1)
        &&
        (m.charAt(m.length()-2) == CODE_INFLECT_PART)
        &&
        ( (m.charAt(m.length()-1) - '0') > 0)
        &&
        ( (m.charAt(m.length()-1) - '0') < 10)
    ) {
      partOfMatched = m.charAt(m.length()-1) - '0';
      m = m.substring(0,m.length()-2);
    }    

    
    if (partOfMatched != 0) {
      // "aa-bb cc" splits into three parts, so partOfMatched 4 makes the rule fail.
      String[] w_ar = w.split("-| ");
      if (partOfMatched > w_ar.length) {
        return null;
      }
      wOrg = w_ar[partOfMatched-1];
    }
    
    // The match must fit at the end of the chosen text; mOff is where it starts, 3 for "en" in
    // "lopen".
    int mOff = wOrg.length()-m.length();
    if (mOff < 0) {
      return null;
    }
    StringBuffer wildCards = new StringBuffer(WILD_CARDS);
    // The first occurrence of a wildcard binds it to the lemma character at that spot, later
    // occurrences must equal that binding, and plain characters must match exactly; m "@en" on
    // "lopen" binds '@' to 'p'.
    for (int i=0; i < m.length(); i++) {
      int idx = WILD_CARDS.indexOf(m.charAt(i));
      if (idx != -1) {
        if (wildCards.charAt(idx) == WILD_CARDS.charAt(idx)) {
          wildCards.setCharAt(idx,wOrg.charAt(mOff+i) );
        } else {
          if (wildCards.charAt(idx) != wOrg.charAt(mOff+i)) {
            return null;
          }
        }
        continue;
      } else {
        if (m.charAt(i) != wOrg.charAt(mOff+i)) {
          return null;
        }
      }
    }

    // What is left after the parenthesised rules are removed is split into parts.
    String inflectedCodes = ExtractArabicRules(child.getReplace(),arabicRuleList);
    String[] infCode_ar = inflectedCodes.split(CODE_SEPARATE_PART);
    StringBuffer ww = new StringBuffer(w);
    
    // The class's position is used only when it has exactly one and there are no Arabic rules;
    // otherwise the inflection point is 0.
    int[] posn = (getTransformClassGloss() == null) ? new int[0]
        : ((TransformClassGloss)getTransformClassGloss()).getPositions();
    int infPoint = 0;
    if ((posn.length == 1) && (arabicRuleList.isEmpty()) ) {
      infPoint = posn[0];
    }
    
    // Every part edits the same buffer in turn, and a null from any part makes the rule fail.
    for (int i=0; i < infCode_ar.length; i++) {
      ww = inflectPart(infCode_ar[i],ww,wildCards, infPoint, m,partOfMatched);
      if (ww == null) {
        break;
      }
    }

    if (ww == null)  {
    	return null;
    }

    // An empty result counts as the rule not applying.
    if (ww.length() == 0) {
    	return null;
    }
    
    // Arabic rules run after all parts, so their positions refer to the already inflected word.
    if (!(arabicRuleList.isEmpty())) {
      ww = applyArabicRules(ww, posn, arabicRuleList);
      if (ww == null) {
        return null;
      }
    }
    
    // These flags need a real inflection point, so a class position of -1 rejects the rule.
    if (
        (infPoint == -1)
        &&  
        (
            (child.isFlagSet(TransformRuleGloss.Flag.INSERT_GE))
            ||  
            (child.isFlagSet(TransformRuleGloss.Flag.INSERT_GEX))
            || 
            (child.isFlagSet(TransformRuleGloss.Flag.INSERT_ZU))
            || 
            (child.isFlagSet(TransformRuleGloss.Flag.SPLIT_WORD))
        )
    	) {
      return null;
    }
    
    if (child.isFlagSet(TransformRuleGloss.Flag.INSERT_GEX)) {
      // The vowel at the inflection point gets a diaeresis before "ge" is inserted: "eindig" with
      // point 0 becomes "ëindig" and then "geëindig".
      if (ww.charAt(infPoint)=='e') {
        ww.setCharAt(infPoint,'\u00eb');
      } else if (ww.charAt(infPoint)=='i') {
        ww.setCharAt(infPoint,'\u00ef');
      } else if (ww.charAt(infPoint)=='u') {
        ww.setCharAt(infPoint,'\u00fc');
      }
    }
    
    
    // At most one of ge, zu or split is applied, tested in this order.
    if (
        (child.isFlagSet(TransformRuleGloss.Flag.INSERT_GE))
        ||  
        (child.isFlagSet(TransformRuleGloss.Flag.INSERT_GEX))
    	) {
        ww.insert(infPoint, "ge");
    } else if (child.isFlagSet(TransformRuleGloss.Flag.INSERT_ZU)) {
      ww.insert(infPoint, "zu");
    } else if (child.isFlagSet(TransformRuleGloss.Flag.SPLIT_WORD)) {
      // Moves the first infPoint characters to the end after a space: "opbellen" with point 2
      // becomes "bellen op".
      ww.append(' ').append(ww.substring(0,infPoint));
      ww.delete(0,infPoint);
    } 

    return ww.toString();
  }
  
  /**
   * Strips U+200E and U+200F marks, then repeatedly takes the first "(...)" group, adds one
   * ArabicRule and cuts the group out, for example "(2^a)t" adds an insert of "a" at class
   * position 2 and returns "t". An unclosed, too short or unrecognised group ends parsing and the
   * string is returned with that group and any later ones still in it.
   */
  String ExtractArabicRules(String codeStr, List arabicRuleList) {
    String codeStr2 = codeStr.replaceAll("\u200e", ""); // clean up directional markings
    codeStr2 = codeStr2.replaceAll("\u200f", ""); // clean up directional markings
    while (codeStr2.indexOf(BEGIN_INSERT_PART) != -1) {
      String before = "";
      String after = "";
      int bracket_open = codeStr2.indexOf(BEGIN_INSERT_PART);
      int bracket_close = codeStr2.indexOf(END_INSERT_PART,bracket_open);
      // Fewer than two characters inside cannot form a rule; "(1\)" is the shortest.
      if (bracket_close == -1 || bracket_close-bracket_open<3) {
        return codeStr2;
      }
      // DELETE rule case
      if (
          ((int)(codeStr2.charAt(bracket_open+1))-'0') > 0
          &&
          ((int)(codeStr2.charAt(bracket_open+1))-'0') < 10
          &&
          (codeStr2.charAt(bracket_open+2) == ARABIC_DELETE)
      ) {
        ArabicRule newRule = new ArabicRule(
            ((int)(codeStr2.charAt(bracket_open+1))-'0'),
            RULE_DELETE,
            "");
        arabicRuleList.add(newRule);
      } else if (codeStr2.charAt(bracket_open+1) == ARABIC_PREFIX) {
        ArabicRule newRule = new ArabicRule(
            0,
            RULE_PREFIX,
            codeStr2.substring(bracket_open+2,bracket_close));
        arabicRuleList.add(newRule);
      } else if (bracket_close == -1 || bracket_close-bracket_open<4) {
        return codeStr2;
      } else if  (
          ((int)(codeStr2.charAt(bracket_open+1))-'0') > 0
          &&
          ((int)(codeStr2.charAt(bracket_open+1))-'0') < 10
          &&
          (codeStr2.charAt(bracket_open+2) == ARABIC_INSERT)
          ) {
        ArabicRule newRule =  new ArabicRule(
            ((int)(codeStr2.charAt(bracket_open+1))-'0'),
            RULE_INSERT,
            codeStr2.substring(bracket_open+3,bracket_close));
        arabicRuleList.add(newRule);
      } else if (
          ((int)(codeStr2.charAt(bracket_open+1))-'0') > 0
          &&
          ((int)(codeStr2.charAt(bracket_open+1))-'0') < 10
          &&
          (codeStr2.charAt(bracket_open+2) == ARABIC_REPLACE)
          ) {
        ArabicRule newRule = new ArabicRule(
            ((int)(codeStr2.charAt(bracket_open+1))-'0'),
            RULE_REPLACE,
            codeStr2.substring(bracket_open+3,bracket_close));
        arabicRuleList.add(newRule);
      } else {
        return codeStr2;
      }
      if (bracket_open > 0) {
        before = codeStr2.substring(0,bracket_open);
      }
      if (bracket_close < codeStr2.length()) {
        after = codeStr2.substring(bracket_close+1);
      }
      // Splicing the group out lets the next pass find the following '('.
      codeStr2 = before + after;
    }
    return codeStr2;
  }
  
  /**
   * Edits w in place and returns it, or null. With a "?n" suffix the part ends at the n-th '-' or
   * ' ', or at the end of the buffer when there are fewer separators, so part 1 of "aa-bb" ends at
   * 2; without a suffix the part ends at the end of the word.
   */
  private StringBuffer inflectPart (
          String codeStr, 
          StringBuffer w, 
          StringBuffer wildCards, 
          int infPoint, 
          String m, 
          int partOfMatched) {
    String inflectedPartCode = codeStr;
    int partOfInflected = 0;
    
    if (
      (inflectedPartCode.length() > 1)
      &&
      (inflectedPartCode.charAt(inflectedPartCode.length()-2) == CODE_INFLECT_PART)
      &&
      ( (inflectedPartCode.charAt(inflectedPartCode.length()-1) - '0') > 0)
      &&
      ( (inflectedPartCode.charAt(inflectedPartCode.length()-1) - '0') < 10)
    ) {
      partOfInflected = inflectedPartCode.charAt(inflectedPartCode.length()-1) - '0';
      inflectedPartCode = inflectedPartCode.substring(0,inflectedPartCode.length()-2);
    } 
    
    StringBuffer ww = w;
    int infPointOfPart = ww.length();
    
    if (partOfInflected != 0) {
      int partCount = partOfInflected;
      int i;
      for (i = 0 ; i < ww.length(); i++) {
        if ( (ww.charAt(i) == '-') || (ww.charAt(i) == ' ') ) {
          partCount--;
        }
        if (partCount == 0) {
          infPointOfPart = i;
          break;
        }
      }
    }
    
    if (infPointOfPart < 0) {
      return null;
    }
    
    // remove the matched suffix when this part is the one
    // the match rule applied to
    if 
    (
    	(m.length()>0)
    	&&(partOfInflected == partOfMatched)
    ) {
	    infPointOfPart -= m.length();
	    ww.delete(infPointOfPart,infPointOfPart+m.length());
    } 
    
    // Code characters are inserted in order at the part's end, with wildcards replaced by their
    // bindings, so "@@t" with '@' bound to 'p' inserts "ppt".
    for (int j=0;j<inflectedPartCode.length();j++) {
      int idx = WILD_CARDS.indexOf(inflectedPartCode.charAt(j));
      if (idx == -1) {
        ww.insert(infPointOfPart+j,inflectedPartCode.charAt(j));
      } else {
        ww.insert(infPointOfPart+j,wildCards.charAt(idx));
      }
    }
   
    // The inflection point must stay inside the word after each part.
    if (infPoint >= ww.length()) {
      return null;
    }
    
    return ww;
  }
  
  /**
   * Resolves every rule to a word position and fails if any cannot be resolved; rules sharing a
   * position keep only the last one added. Rules run from the highest position down, so an edit
   * never shifts a position still to be used, and prefix rules at 0 come last.
   */
  private StringBuffer applyArabicRules(StringBuffer ww, int[] posn, List ar) {
    TreeMap rules = new TreeMap();
    for (Iterator it=ar.iterator(); it.hasNext();) {
      ArabicRule cur = (ArabicRule)(it.next());
      Integer pos = cur.getTransformPos(posn);
      if (pos == null) {
        return null;
      }
      rules.put(pos, cur);
    }
    while(!rules.isEmpty()) {
      Integer curPos = (Integer)rules.lastKey();
      ArabicRule cur = (ArabicRule)rules.get(curPos);
      rules.remove(curPos);
       
      ww = cur.applyRule(ww, curPos.intValue());
      if (ww == null) {
        return null;
      }
    }
    return ww;
  }
  
  

  /**
   * The class gloss and the rules are processed first, and a new TransformGloss is built only if
   * either came back as a different object; the processor then sees the result.
   */
  public Gloss applyGlossProcessor(GlossProcessor processor)
    throws DLTException
   {
    
    TransformClassGloss classGloss = (_classGloss == null) ? null
        : (TransformClassGloss) _classGloss.applyGlossProcessor(processor);
    
    TransformRuleGloss[] newElements =
      (TransformRuleGloss[]) (TransformRuleGloss[]) applyProcessorToElements(processor);
    TransformGloss g;
    if (newElements != element
    	||
    	classGloss != _classGloss  
    	) {
      g = new TransformGloss( classGloss, newElements);
    } else {
      g = this;
    }

    return (Gloss) processor.process(g);
  }

  /**
   * One parsed position rule: an index into the class positions (0 for prefix), a type code and
   * its text.
   */
  public class ArabicRule {
    
    private final int _positionIndex;
    private final int _type;
    private final String _insertReplace;
    
    protected ArabicRule(int posIndex, int type, String insertReplace) {
      _positionIndex = posIndex;
      _type = type;
      _insertReplace = insertReplace;
    }
    
    /**
     * Index 0 gives 0, index n gives pos[n-1], and an index beyond the array gives null.
     */
    protected Integer getTransformPos(int[] pos) {
      if (_positionIndex > pos.length)
        return null;
      if (_positionIndex == 0) {
        return new Integer(0);
      } else {
        return new Integer(pos[_positionIndex-1]);
      }
    }
    
    /**
     * A position past the buffer end gives null. Delete removes the character before pos; replace
     * inserts text at pos and then removes the character before it, so "abc" at pos 2 with "X"
     * becomes "aXc"; prefix ignores pos.
     */
    protected StringBuffer applyRule(StringBuffer buf, int pos) {
      if (buf.length() < pos) {
        return null;
      }
      if (_type == RULE_DELETE) {
        buf.deleteCharAt(pos-1);
      } else if (_type == RULE_INSERT) {
        buf.insert(pos, _insertReplace);
      } else if (_type == RULE_REPLACE) {
        buf.insert(pos, _insertReplace);
        buf.deleteCharAt(pos-1);
      } else if (_type == RULE_PREFIX) {
        buf.insert(0, _insertReplace);
      }
      return buf;
    }
  }
  
}
