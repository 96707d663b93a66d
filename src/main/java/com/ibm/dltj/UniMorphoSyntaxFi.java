package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;

/**
 * <code>UniMorphoSyntaxFi</code> is a locale/ULEX specific implementation for Finnish.
 */
class UniMorphoSyntaxFi extends UniMorphoSyntax {

  /**
   * Index marker for a terminal match on a deterministic lookup.
   */
  public static final int DET_TERMINAL_NUM = 0x80000000;
  
  /**
   * Copyright statement.
   */
  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n"; }

  private MatchBuffer markMatches;
  
  /**
   * Default constructor, used as part of UniMorphoSyntax factory.
   */
  public UniMorphoSyntaxFi() {
    super();
    markMatches = new MatchBuffer();
  }
  
  //
  //--------------------------------------------------------------------------------------
  //
  // PUBLIC METHODS
  //
  //--------------------------------------------------------------------------------------
  //
  
  /**
   * Associates a set of {@link Dictionary Dictionaries}
   * with this <code>UniDictionaryManager</code>.
   *
   */
  @Override
  public void open(Dictionary[] dictionarys, int cmPolicy, UniLexAnalyzer ula)
      throws DLTException {
    super.open(dictionarys, cmPolicy, ula);
    // markMatches must be emptied on reopen so that deterministic matches from a previous session
    // are not merged.
    markMatches.clear();
  }

  /**
   * Associates the current set of {@link Dictionary Dictionaries}
   * with this <code>UniDictionaryManager</code>.
   *
   */
  public void open(int cmPolicy, UniLexAnalyzer ula)
      throws DLTException {
    super.open(cmPolicy, ula);
    markMatches.clear();
  }

  /**
   * dictLookup looks up words in the currently open dictionary suite beginning at the
   * current position of <code>CharacterIterator ci</code>.  Matches from deterministic
   * dictionaries are collected separately and added as a single terminal match if they
   * are at least as long as the other matches.
   * 
   * @param ci open <code>CharacterIterator</code>.  This iterator's index must be set at
   * the beginning of the dictionary look up operation.
   * 
   * @param dp start search with <code>dictionaries</code><code>[<em>dictIdx</em>]</code>. 
   * Incremented past the dictionaries consulted.
   * 
   * @param char_accept case promotion of the caller; unused, the lookup takes the characters as they are.
   * @return value: false (no recognition); true (recognition).
   */
  protected boolean dictLookup(CharacterIterator ci, UniLexAnalyzer.DictLookupPos dp, int char_accept)
  {
    int cp0 = ci.getIndex();
    
    boolean success = false;
    boolean first_deterministic = false;
    // This iterates over dictionaries directly, not over multinets, and never uses the filtering
    // iterator.
    while (dp.dictIdx < dictionaries.length) {
      ci.setIndex(cp0);
      if (dictionaries[dp.dictIdx].getSummary().isDeterministic()
              ? dictionaries[dp.dictIdx].lookupLongest(ci, markMatches) : dictionaries[dp.dictIdx].lookupLongest(ci, matches)) {
        success = true;
        if (dictionaries[dp.dictIdx].getSummary().isDeterministic()) {
          first_deterministic = true;
        }
        if (cmPolicy == 1) { ++dp.dictIdx; break; }
      }
      ++dp.dictIdx;
    }
    // The merge happens only when the most recent deterministic hit reaches at least as far as the
    // longest ordinary match. A tie, for example both ending at 7, still merges.
    if (first_deterministic && matches.getMaxIndex() <= markMatches.getMaxIndex()) {
      matches.add(markMatches.getMaxIndex(), collectGlosses(markMatches.getMaxIndex()));
      matches.pushMatch();
      if (matches.mpos >= matches.index.length) {
        matches.grow();
      }
      // A marker is placed in the slot after the pushed match, growing the arrays when they are
      // full, to flag that match as a deterministic terminal.
      matches.index[matches.mpos] = DET_TERMINAL_NUM;
    }
    ci.setIndex(cp0);
    // markMatches is cleared on every call, so it never carries entries between lookups.
    markMatches.clear();
    return success;
  }

  
  private GlossCollection collectGlosses(int maxIndex) {
    int[] mIndex = markMatches.index;
    GlossCollection[] mGlosses = markMatches.gloss;

    // When the last match does not end at maxIndex, the pending slot at mpos is returned without
    // merging.
    if (markMatches.mpos == 0 || mIndex[markMatches.mpos - 1] != maxIndex) {
      return mGlosses[markMatches.mpos];
    }

    GlossCollection glosses = new GlossCollection();
    // The loop walks back from the newest match and gathers all trailing matches with the same end
    // index.
    for (int i = markMatches.mpos - 1; i >= 0; i--) {
      if (mIndex[i] != maxIndex) break;
      glosses.addAll(mGlosses[i]);
    }
    return glosses;
  }

  /**
  * Return whether an analysis result indicates a boundary of a word.
  */
  static boolean isWordBoundary(GlossCollection gloss)
  {
    for (GlossListElement r = gloss.getFirst(); r != null; r = r.next) {
      if (r.gloss instanceof MidGloss) {
        FeatureSetGloss fgloss = ((MidGloss) r.gloss).getFeatureGloss();
        if (fgloss != null) {
          int bofa = fgloss.getBOFA();
          // Bit 4 must be set and bit 1 clear; a gloss with both set counts as a word end, not a
          // boundary.
          if ((bofa & 4) != 0 &&
             (bofa & 1) == 0) return true;
        }
      }
    }
    return false;
  }

  /**
  * Return whether an analysis result indicates the end of a word.
  */
  static boolean isWordEnd(GlossCollection gloss)
  {
    for (Object go : gloss) {
      FeatureSetGloss fgloss = null;
      if (go instanceof MidGloss) {
        fgloss = ((MidGloss) go).getFeatureGloss();
      }

      if (fgloss != null && (fgloss.getBOFA() & 1) != 0) return true;
    }
    return false;
  }
}
