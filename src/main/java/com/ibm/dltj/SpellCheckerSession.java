package com.ibm.dltj;

import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.CutPasteGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.LangNameGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.RBBICategory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Spell checking session.  The most essential method here is
 * {@link SpellCheckerSession#checkSpelling(CharacterIterator input)}
 * whereas the other methods manage the addenda and the ignored words.
 */
public class SpellCheckerSession extends Session {

    public Dictionary[] dicts;
    private Dictionary addenda;
    private Dictionary ignored;
    public String currentLanguage;
    private Gloss ignoreMset;
    private Gloss addendaFeatureSetGloss;
    public static final String ignoredWordsTagPrefix = "ignored_";
    private static int minExtSize = 65544;		/* default */
    
    private boolean doHyphenDecomp = false;
    private boolean checkStandaloneConstraint = true;
    private boolean checkFirstWordOfSentence = false;

    static String getCopyright() {
      return "\n\n(C) Copyright Example Works 2003, 2009.\n\n";
    }

    private static final String SPELL_CHECK_LOCALE_REGEX = "clitics_regex";

    private Dictionary getRegexDictionary() throws DLTException {
      return BreakIteratorManager.constructBreakIterator(SPELL_CHECK_LOCALE_REGEX);
    }

    private static String checkLanguage(String language) throws DLTException {
      if (language == null)
        throw new DLTException(Messages.getString("null.language"));
      return language;
    }

    /**
     * Constructor that allows the user to specify the addenda
     * @param dict the set of external dictionaries to use
     * @param addendaIndex which of them is the addenda (-1 for no addenda)
     * @param language the language ID for the session.
     */
    public SpellCheckerSession(Dictionary[] dict, int addendaIndex, String language) throws DLTException{
      super(checkLanguage(language));
      if (dict == null)
        throw new DLTException(Messages.getString("null.array"));
      checkLocale(language);
      // Two slots beyond the caller's array hold the regex dictionary (second to last) and the
      // session's ignored-words dictionary (last), so dicts.length is dict.length + 2.
      dicts = new Dictionary[dict.length + 2];
      System.arraycopy(dict, 0, dicts, 0, dict.length);     // add all the dictionaries (addenda included)
      // addendaIndex indexes the caller's array, so it must lie in 0..dict.length-1. Any value
      // other than -1 that falls outside that range fails here or picks an added slot.
      if (addendaIndex != -1) {
        addenda = dicts[addendaIndex];
        addendaFeatureSetGloss = addenda.addFeatureSetGloss(0, 1, false, false, true, true);
      } else {
        addenda = null;
        addendaFeatureSetGloss = null;
      }
      dicts[dicts.length - 2] = getRegexDictionary();  // add the regex DB
      // Every ignored word carries a language tag that starts with ignoredWordsTagPrefix.
      // createStd looks for that prefix to drop a token from the results. For language "en", the
      // tag is "ignored_en_tokens".
      String ignoredTag = ignoredWordsTagPrefix + language + "_tokens";
      // The ignored-words dictionary is built new for each session and is never saved, so ignored
      // words last only as long as the session. minExtSize is read at this point, so setMinExtSize
      // affects only sessions constructed afterwards.
      ignored = Dictionary.createDictionary(new DictionaryInfo(), minExtSize);
      ignored.registerType(15, ignoredTag);
      ignored.registerType(16, ignoredTag);
      ignored.registerType(1, ignoredTag);
      ignored.registerType(12, ignoredTag);
      dicts[dicts.length - 1] = ignored;   // add the ignored DB
      // ignored words MorphGloss
      Gloss wordFeatureSetGloss = ignored.addFeatureSetGloss(0, 1, false, false, true, false); 
      Gloss langGloss = ignored.addLanguageGloss(ignoredTag,0);  
      Gloss cutPasteGloss = ignored.addGloss(12, new CutPasteGloss("",0,(byte)0,(byte)0));
      ignoreMset = ignored.addMorphGloss(new Gloss[]{wordFeatureSetGloss, cutPasteGloss, langGloss});
    }

    /**
     * Constructor that does not allow the user to specify the addenda
     * @param dict the set of external dictionaries to use
     * @param language the language ID for the session.
     */
    public SpellCheckerSession(Dictionary[] dict, String language) throws DLTException{
      super(checkLanguage(language));
      if (dict == null)
        throw new DLTException(Messages.getString("null.array"));
      checkLocale(language);
      // Only one extra slot is needed, for the regex dictionary. There is no addenda and no
      // ignored dictionary, so addWordToAddenda and ignoreWord do nothing on these sessions.
      dicts = new Dictionary[dict.length + 1];
      System.arraycopy(dict, 0, dicts, 0, dict.length);   // add all the dictionaries
      dicts[dicts.length - 1] = getRegexDictionary();  // add the regex DB
      addenda = null;
      ignored = null;
    }
    /**
     * Constructor that uses only the regex dictionary.
     * @param language the language ID for the session.
     */
    public SpellCheckerSession(String language) throws DLTException {
      super(checkLanguage(language));
      dicts = new Dictionary[1];
      dicts[0] = getRegexDictionary();
      // checkLocale runs after super(language), so the hyphen and standalone flags it sets are
      // ready before open() reads them.
      checkLocale(language);
    }

    /**
     * Opens the session over the dictionaries.
     */
    public synchronized void open() throws DLTException {
      // When hyphen decomposition is off, bit 2 is added to the option flags. checkLocale sets
      // doHyphenDecomp from the locale, so it must run before open.
      super.open(dicts, 0, 1 | (doHyphenDecomp ? 0 : 2), 0, 
          1);
      // The two constants differ only in the lowest bit. That bit is set when the first word of a
      // sentence is not being checked. setCheckFirstWordOfSentence takes effect only at the next
      // open().
      uan.caseExpandFirstWord = (checkFirstWordOfSentence ? 268700160 : 268700161);
    }

    /**
     * Checks the spelling of a string.
     * @param str the text to check
     * @return the list of misspelt words
     * @throws DLTException
     */
    public List checkSpelling(String str) throws DLTException {
      return checkSpelling(new StringCharacterIterator(str));
    }

    /**
     * Checks the spelling of a text.
     * @param input the text to check
     * @return the list of misspelt words
     * @throws DLTException
     */
    public synchronized List checkSpelling  ( CharacterIterator input) throws DLTException {
    // A fresh stream is made for every call, so each result list belongs to its own call and
    // nothing is left over between checks.
    SpellParsingStream ps = new SpellParsingStream();
    ps.setCheckBOFA_FLAG_ALONE(checkStandaloneConstraint);
    super.processTextMW(input,ps,1,2 );
    return ps.retList;
    }

    /**
     * Saves the contents of the addenda.
     */
    public void saveAddenda() throws DLTException, FileNotFoundException, IOException {
      if (addenda == null) return;
      // The write lock is released even if save throws.
      addenda.lockWrite();          // lock against concurrent writes
      try {
        addenda.save();
      } finally {
        addenda.unlockWrite();
      }
    }

    /**
     * Adds a word to the addenda, errors supressed
     * @param s the word to add
     */
    public void addWordToAddenda(String s){
      if (addenda == null) return; 
      try {
        // The outer finally releases the lock even after a failed lockWrite. In that case
        // unlockWrite may throw too, and that error is only printed.
        try {
          addenda.lockWrite();                    // lock etc
          addAddendaWord(s);
        } catch (DLTException e) {
          e.printStackTrace();
        }
      } finally {
        try { addenda.unlockWrite(); }
        catch (DLTException e) { e.printStackTrace(); }      
      }
    }

    /**
     * Adds a word to the addenda, throwing any errors
     * @param s the word to add
     */
    public void addWordToAddendaWithError(String s) throws DLTException {
      if (addenda == null) return; 
      addenda.lockWrite();                    // lock etc
      try {
        addAddendaWord(s);  
      } finally {
        addenda.unlockWrite();                  // unlock, even if error
      }
    }
    
    /**
     * adds a whole array of words to the addenda
     */
    public void addWordToAddenda(String[] s){
      if (addenda == null) return; 
      try{
        try {
          // The whole array is added under a single lock. A word that fails ends the loop, so the
          // words after it are not added.
          addenda.lockWrite();                    // lock etc
          for (int i=0; i<s.length; i++)
            addAddendaWord(s[i]);
        } catch (DLTException e) {
          e.printStackTrace();
        }
      } finally {
        try { addenda.unlockWrite(); }
        catch (DLTException e) { e.printStackTrace(); }      
      }
    }
    private void addAddendaWord(String s) throws DLTException {
      Gloss cg = addenda.addGloss(28, new CaseGloss(s));
      Gloss m = addenda.addMorphGloss(new Gloss[]{addendaFeatureSetGloss, cg});
      // The morph gloss pairs the shared addenda feature set with a CaseGloss of the word exactly
      // as given, so the word's case is kept.
      addenda.addWord(new StringCharacterIterator(s), s.length(), m);
    }

    /**
     * Adds a word to the data-base of ignored words, errors suppressed.
     */
    public void ignoreWord(String s) {
      if (ignored == null) return;
      try {
        // If lockWrite itself throws, the finally block still calls unlockWrite.
        ignored.lockWrite();
        ignored.addWord(new StringCharacterIterator(s), s.length(), ignoreMset);
      } catch (DLTException e) {
        e.printStackTrace();
      } finally {
        try { ignored.unlockWrite(); }
        catch (DLTException e) { e.printStackTrace(); }
      }
    }
    /**
     * Removes a word from the addenda dictionary, errors suppressed.
     */
    public void removeWordFromAdenda(String s) {
      if (addenda == null) return;
      try { 
        addenda.lockWrite();
        addenda.removeWord(s,null);
      } catch (DLTException e) {
          e.printStackTrace();
      } finally {
        try { addenda.unlockWrite(); }
        catch (DLTException e) { e.printStackTrace(); }
      }
    }

    @Override
    public void dispose() {dicts = null;}

    /////////////////////////////////////////////////////////////
    // Internal Classes of the spellchecker.
    /////////////////////////////////////////////////////////////
    private static class SpellParsingStream implements MWUParsingStream
    {
    final List retList = new LinkedList();
    private UniLexAnalyzer analyzer;
    private boolean isCompoundGroup = false;
    private boolean checkBOFA_FLAG_ALONE= false;

    SpellParsingStream()
    {
    }

    /*
     * Sets up the parsing stream before use.
     */
    public void reset(UniLexAnalyzer a)
    {
        analyzer = a;
        isCompoundGroup = false;
        // The standalone constraint applies only to UniLexAnalyzerEu analyzers. Flag bit 1 is ORed
        // in, and reset never clears it.
        if (checkBOFA_FLAG_ALONE && analyzer instanceof UniLexAnalyzerEu)
          analyzer.decompFlags |= 1;
    }

    /*
     * removes all internal references to free memory no longer needed. 
     */
    public void close ()
    {
        analyzer = null;
    }

    /*
     * Create gloss information for this word. Here, the whole word is considered correcly written
     * if it is found in the dictionary.
     */
    public void createStd (int versionID, int startPos, int endPos, GlossCollection glc)
    {
    	if (glc == null) return;
    	boolean isCorrect = false;
      boolean isIncorrect = false;
      // A token counts as misspelt if any of its readings is incorrect. A token with no qualifying
      // reading is passed to the break rules.
      for (Gloss gls0:(Iterable<Gloss>)glc) {
        FeatureSetGloss fsg = null;
        if (gls0 instanceof MidGloss) {
          MidGloss mg = (MidGloss)gls0;
          LangNameGloss lg = (LangNameGloss)mg.getGloss(16);
          // A match in the ignored-words dictionary suppresses the token completely, whatever the
          // other readings say.
          if (lg != null && lg.value.startsWith(ignoredWordsTagPrefix))
            return;
          fsg = (FeatureSetGloss)mg.getFeatureGloss();
        } else {
          if (gls0.getType() == 15) 
            fsg = (FeatureSetGloss)gls0;
        }
        if (fsg != null) {
          // Outside a compound group, when the standalone constraint is on, readings without
          // feature 101 are skipped. If every reading is skipped, the token is treated as unknown.
          if (checkBOFA_FLAG_ALONE && !isCompoundGroup && !fsg.is(101))
              continue;
          if (fsg.isCorrectSpelling()) isCorrect = true;
          else isIncorrect = true;
        }
      }
      if (isIncorrect)  createUnknown(versionID, startPos, endPos,200);
      else if (isCorrect == isIncorrect) {
        // evaluateBreakRules moves the shared iterator, so its position is saved and restored at
        // 327 for the analyzer.
        int ci = analyzer.characterIterator.getIndex();
        TokenClassGloss tcg = analyzer.morphoSyntax.evaluateBreakRules(
              analyzer.characterIterator, startPos, endPos);           
	      int tc;
       if(tcg != null)
     	  tc = tcg.getBestClass();
        else 
        	tc = 0;
        // Tokens the break rules classify as punctuation go to createPunctuation, which ignores
        // them. Every other token is reported with its token class.
        if(RBBICategory.isPunctuation(tc))
          createPunctuation(versionID, startPos, endPos, tc);
        else
          createUnknown(versionID, startPos, endPos, tc);
        analyzer.characterIterator.setIndex(ci);
      }
    }

    /* 
     * Punctuation is ignored.
     */
    public void createPunctuation (int versionID, int startPos, int endPos, int tt)     {
    }


    /* 
     * opens a compound group
     */
    public int startGroup(int versionID, int startPos, int groupType)
    {
        // Only group types 1 and 4 turn on the compound exemption from the standalone constraint.
        if (groupType == 1 || groupType == 4)
            isCompoundGroup = true;
        return 0;
    }

    /* 
     * close compound group
     */
    public void closeGroup(int versionID)
    {
        isCompoundGroup = false;
    }

    /*
     * fork alternative routes
     */
    public void fork()                                      {}
    public void addToFork()                         {}
    public void mergeRoutes(int versionID)  {}

    public void createMWU(
        int versionID,
        int startPos, int endPos,
        Gloss glc){}
    public void createBreakpoint(int start, int offset, int m) {}
    public void createUnknown (int versionID, int startPos, int endPos, int tt)
    {
        retList.add(new MisspeltWord(startPos, endPos, tt));
    }
    
    public void setCheckBOFA_FLAG_ALONE(boolean b) {
     checkBOFA_FLAG_ALONE = b;
     // This flag may be set before reset supplies an analyzer. In that case reset applies the
     // decomposition bit itself.
     if (checkBOFA_FLAG_ALONE && analyzer instanceof UniLexAnalyzerEu)
       analyzer.decompFlags |= 1;
    } 
    }

    /**
     * sets the minimum size of a external object allocated on disk
     * @param minSize the minimum Size for this external dictionary
     */
    public static void setMinExtSize(int minSize) {
      minExtSize = minSize;
    }
    
    /**
     * returns the minimum size of a external object allocated on disk
     */
    public static int getMinExtSize() {
      return minExtSize;
    }

    /**
     * auxiliary method to set-up hyphen decomposition
     * @param lName the language ID
     */
    private void checkLocale(String lName) {
      // Only the first two characters are compared, ignoring case, so "de_CH" and "DE" are treated
      // alike and a one-character ID never matches.
      String lname = lName.substring(0,Math.min(2,lName.length())).toLowerCase();
      if (lname.equals("es") || lname.equals("it") || lname.equals("de")
          || lname.equals("nl") || lname.equals("nb") || lname.equals("nn")
          || lname.equals("sv") || lname.equals("da") || lname.equals("fi")
          || lname.equals("ko") || lname.equals("ca") || lname.equals("af"))
          doHyphenDecomp = true; 
      // Finnish is the only locale that turns off the standalone constraint.
      if (lname.equals("fi"))
        checkStandaloneConstraint = false;
    }

    public void setCheckFirstWordOfSentence(boolean checkFirstWordOfSentence) {
      this.checkFirstWordOfSentence = checkFirstWordOfSentence;
    }
}
