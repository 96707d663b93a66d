package com.ibm.dltj;

import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.fst.CharacterMapping;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.fst.NetGenericDictionary;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.util.CharacterFilterSpecification;
import com.ibm.dltj.util.CharacterFilteringIterator;

import java.text.CharacterIterator;

class UniMorphoSyntax extends UniDictionaryManager
{
  MatchBuffer matches = new MatchBuffer();

  MatchBuffer break_matches = new MatchBuffer();

  // 1: stop at the first dictionary that yields a match
  int cmPolicy = 1;

  MultiNet[] multinets;

  CharacterFilteringIterator filteringIterator;

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n"; }

  UniMorphoSyntax() {
    super();
  }

  /**
   * UniMorphoSyntax factory.  Get the appropriate class based on the language.
   *
   * The Locale is passed as two strings: language and variant.
   *
   */
  static UniMorphoSyntax getMorphoSyntax(String language, String variant) {
    // Only the first two characters are tested, case-insensitively, so any language code starting
    // with "fi" (such as "fin") selects the Finnish variant. A code shorter than two characters
    // gets the generic class, and a null language throws.
    if (language.length() >= 2 &&
	(language.charAt(0) == 'f' || language.charAt(0) == 'F') &&
	(language.charAt(1) == 'i' || language.charAt(1) == 'I'))
      return new UniMorphoSyntaxFi();
    else
      return new UniMorphoSyntax(language, variant);
  }

  /**
   * Language and variant are accepted but not stored; behaviour differs only through the subclass
   * chosen by the factory.
   */
  private UniMorphoSyntax(String language, String variant) {
    this();
  }

  private void initializeBreakRules(UniLexAnalyzer ula)
    throws DLTException {
    // Break rules are built once and kept across later open calls, even if the analyzer's
    // break-rules locale changes.
    if (break_rules == null) {
      setBreakRules(BreakIteratorManager.constructBreakIterator(ula.getBreakRulesLocale()));
    }
  }

  //
  //--------------------------------------------------------------------------------------
  //
  // PUBLIC METHODS
  //
  //--------------------------------------------------------------------------------------
  //
  //
  // method: open
  //
  //--------------------------------------------------------------------------------------
  //
  //
  // Associates this UniDictionary Manager with a set of dictionaries that can be used
  // for consultation during the text analysis.
  //
  public void open(Dictionary[] dictionarys, int cmPolicy, UniLexAnalyzer ula)
    throws DLTException {
    
    // The policy and the cleared match buffer must be set before the dictionaries are prepared, so
    // no match from a previous suite survives into the new one.
    this.cmPolicy = cmPolicy;
    matches.clear();

    setDictionaries(dictionarys);

    prepareDictionaries(ula);

    // This runs after preparation; a failure while preparing dictionaries throws and leaves the
    // break rules unchanged.
    initializeBreakRules(ula);
  }

  //--------------------------------------------------------------------------------------
  public void open(int cmPolicy, UniLexAnalyzer ula)
    throws DLTException {
    
    this.cmPolicy = cmPolicy;
    matches.clear();

    prepareDictionaries(ula);

    initializeBreakRules(ula);
  }

  //--------------------------------------------------------------------------------------
  boolean prepareDictionary(CharacterFilterSpecification cfs, Dictionary d)
    throws DLTException {

    // Returns false when the net or its character map is not the expected type. The caller then
    // falls back to a filtering iterator instead of a prepared map.
    if (! (d.getNet() instanceof NetGenericDictionary)) {
      return false;
    }
    NetGenericDictionary ngd = (NetGenericDictionary) d.getNet();

    if (! (ngd.getCharacterMap() instanceof CharacterMapping)) {
      return false;
    }
    CharacterMapping chm = (CharacterMapping) ngd.getCharacterMap();

    chm.applySpecification(cfs);
    return true;
  }

  //--------------------------------------------------------------------------------------
  private void prepareDictionaries(UniLexAnalyzer ula) throws DLTException {
    // The array is reused when the dictionary count is unchanged, so a second open with the same
    // count keeps the same array object.
    if (multinets == null || multinets.length != dictionaries.length) {
      multinets = new MultiNet[dictionaries.length];
    }

    for (int i=0; i<dictionaries.length; i++) {
      multinets[i] = dictionaries[i].getNet();
    }

    // With no equivalent characters configured, every dictionary counts as prepared and the plain
    // iterator is used.
    boolean allPrepared = true; // at least there shouldn't be any objection

    if (ula.getEquivalentCharacters(0) != null) {
      for(Dictionary d : dictionaries)
        allPrepared = allPrepared && prepareDictionary(ula, d);
      for(Dictionary d : oov_dictionaries)
        allPrepared = allPrepared && prepareDictionary(ula, d);
      for(Dictionary d : mw_dictionaries_new)
        allPrepared = allPrepared && prepareDictionary(ula, d);
      for(Dictionary d : mw_dictionaries_old)
        allPrepared = allPrepared && prepareDictionary(ula, d);
      for(Dictionary d : tcr_dictionaries)
        allPrepared = allPrepared && prepareDictionary(ula, d);
      for(Dictionary d : nta_dictionaries)
        allPrepared = allPrepared && prepareDictionary(ula, d);

    }

    if (allPrepared) {
      filteringIterator = null;
    } else {
      // One shared filtering iterator is rebound by every lookup, so lookups on this manager must
      // not overlap.
      filteringIterator = new CharacterFilteringIterator(ula, null);
    }

  }

  //--------------------------------------------------------------------------------------
  /**
   * Prepares the character iterator for use with the dictionaries.
   *
   * Dictionaries which are loaded without a character map indicator use a default conversion.
   * Using a character map may require one or more indirections. Ligatures, for example,
   * map to upto three characters; variants map to one or two characters in some contexts
   * (i.e., NA decomposition) but not in others (i.e., EU composition). Generally,
   * dictionaries use maps with indirections or they don't.
   *
   * CharacterFilteringIterator can handle indirections, but is considerably slower.
   * Therefore, when possible we use the original
   * CharacterIterator with the dictionary. But if required we switch is a CharacterFilteringIterator. 
   *
   */
  private CharacterIterator prepareIterator(CharacterIterator ci) {
    // The returned object may be the shared filter wrapping ci rather than ci itself; callers
    // reset its index and not ci0's.
    if (filteringIterator != null) {
      filteringIterator.setIterator(ci);
      return filteringIterator;
    } else {
      return ci;
    }
  }

  //--------------------------------------------------------------------------------------
  /**
   * Look up a word in the currently open dictionary suite, beginning at the current
   * index of CharacterIterator ci0, starting with the dictionary at dictIdx.
   * In first-match mode the dictIdx of the first successful dictionary hit is incremented
   * past that dictionary and the search stops.
   *
   */
  protected boolean dictLookup(CharacterIterator ci0, UniLexAnalyzer.DictLookupPos dp, int char_accept)
  {
    CharacterIterator ci = prepareIterator(ci0);
    // Every dictionary is tried from this same start index, and the index is restored at the end
    // whatever matched.
    int cp0 = ci.getIndex();
    boolean success = false;

    while (dp.dictIdx < multinets.length) {
      ci.setIndex(cp0);
      if (multinets[dp.dictIdx].traverseLongest(ci, matches, getCaseHandlingMethod(), char_accept)) {
        success = true;
        // dictIdx is left one past the matching dictionary, so the next call resumes with the
        // following dictionary. In other modes the loop runs to the end and matches from every
        // dictionary accumulate in the buffer.
        if (cmPolicy == 1) { ++dp.dictIdx; break; }
      }
      ++dp.dictIdx;
    }
    ci.setIndex(cp0);
    return success;
  }
  
  //--------------------------------------------------------------------------------------
  void traverse(MultiNet net, CharacterIterator ci, MatchBuffer matches)
  {
    net.traverse(prepareIterator(ci), matches);
  }

  //--------------------------------------------------------------------------------------
  /**
   * <code>dictLookupWord</code> looks up just the word starting at the given index.
   *
   * @param ci0 provide the text to lookup.
   *
   * @param maxWordLength set a limit on what a word is.
   *
   * @param orth restrict word to orthography.
   *
   * @return the glosses found, or null if no dictionary matched.
   */
  public GlossCollection dictLookupWord(CharacterIterator ci0, int maxWordLength, int orth)
  {
    CharacterIterator ci = prepareIterator(ci0);
    int idx0 = ci.getIndex();
    GlossCollection glossList = null;

    // Unlike dictLookup, this always starts at the first dictionary and does not record where it
    // stopped.
    for (int dictIdx=0; dictIdx < multinets.length; ++dictIdx) {
      ci.setIndex(idx0);

      GlossCollection glosses = multinets[dictIdx].get(ci, maxWordLength, getCaseHandlingMethod(), orth);
      if (glosses != null) {
        // The collection is created only on the first hit, so null means no dictionary matched at
        // all.
        if (glossList == null) {
          glossList = new GlossCollection();
          glossList.addAll(glosses);
          if (cmPolicy == 1) {
            break;
          }
        } else {
          glossList.addAll(glosses);
        }
      }
    }
    return glossList;
  }

  //--------------------------------------------------------------------------------------
  /**
  * Looks up out-of-vocabulary words in the OOV dictionaries. In first-match mode it
  * will stop at the first dictionary that returns a success; otherwise it will continue
  * until all OOV dictionaries have been consulted. Generic results are ignored for
  * short spellings.
  */
  protected GlossCollection oov_dictLookup(CharacterIterator ci0,  int start, int end)
  {
    if (oov_dictionaries.length <= 0) return null;

    CharacterIterator ci = prepareIterator(ci0);

    GlossCollection glossList = null;
    int spelling_length = end - start;
    // Spellings under five characters, for example end - start = 4, ignore generic OOV results and
    // accept only specific ones.
    boolean short_spelling = spelling_length < 5;

    for (int oov_idx=0 ; oov_idx < oov_dictionaries.length; ++oov_idx) {
      // The OOV lookup is positioned at the end of the spelling and is given its length, rather
      // than starting at start.
      ci.setIndex(end);
      GlossCollection glosses = (GlossCollection) oov_dictionaries[oov_idx].oovLookup(ci, spelling_length);

      if (glosses != null && (! (short_spelling && glosses.isGeneric()))) {
        if (glossList == null) {
          glossList = new GlossCollection();
          glossList.addAll(glosses);
          if (cmPolicy == 1) {
            break;
          }
        } else {
          glossList.addAll(glosses);
        }
      }
    }
    return glossList;
  }

  //--------------------------------------------------------------------------------------
  public TokenClassGloss evaluateBreakRules(CharacterIterator ci)
  {
    break_matches.clear();
    int cp0 = ci.getIndex();

    break_rules.lookupLongest(ci, break_matches);

    // At least one break rule is expected to match; with assertions disabled an empty buffer would
    // read slot 0 anyway.
    assert break_matches.mpos > 0;

    TokenClassGloss tcg = (TokenClassGloss) break_matches.gloss[0].getFirst().getGloss();
    int cpl = tcg.getMatchEnd(cp0, break_matches.index[0]);
    // The index moves only when the computed end lies within the text; otherwise it stays wherever
    // lookupLongest left it.
    if (cpl <= ci.getEndIndex()) {
      ci.setIndex(cpl);
    }
    return tcg;    
  }

  //--------------------------------------------------------------------------------------
  public GlossCollection getBreakRulesCollection()
  {
    // This is valid only after the first evaluateBreakRules overload has filled the buffer.
    return break_matches.gloss[0];  }

  //--------------------------------------------------------------------------------------
  public TokenClassGloss evaluateBreakRules(CharacterIterator ci, int length)
  {
    try {
      // A null result from lookupWord yields null, as in the start/end overload below.
      GlossCollection glosses = break_rules.lookupWord(ci, length);
      if (glosses == null) {
        return null;
      }
      return (TokenClassGloss) glosses.getFirst().getGloss();
    } catch (DLTException e) {
      return null;
    }
  }

  //--------------------------------------------------------------------------------------
  public TokenClassGloss evaluateBreakRules(CharacterIterator ci, int start, int end)
  {
    // This moves the caller's iterator to start and leaves it wherever the lookup ends.
    ci.setIndex(start);
    try {
      GlossCollection glosses = break_rules.lookupWord(ci, end - start);
      if (glosses == null) {
        return null;
      }
      return (TokenClassGloss) glosses.getFirst().getGloss();
    } catch (DLTException e) {
      return null;
    }
  }

}
