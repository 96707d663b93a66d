package com.ibm.dltj;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.ParsingStream;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class SuggestionValidator extends SpellCheckerSession implements ISuggestionValidator {

  // **********************************
  // static fields & methods
  // **********************************

  static String getCopyright() {
    return "\n\n(C) Copyright Example Works 2003, 2009.\n\n";
  }
  // **********************************
  // object fields 
  // **********************************

  ValidatorParsingStream ps = new ValidatorParsingStream();
  
  // **********************************
  // constructors & initialization
  // **********************************

  /**
   * Constructs a suggestion validator over the given dictionaries.
   * @param dicts the dictionaries to use
   * @param locale indicate the locale for the session.
   */
  public SuggestionValidator(Dictionary[] dicts, String locale) throws DLTException {
    super(dicts, locale);
  }
  
  public boolean isValidSuggestion(String input)
    throws DLTException
  {
    return isValidSuggestion(new StringCharacterIterator(input));
  }

  public boolean isValidSuggestion(CharacterIterator ci) throws DLTException {
    // The flag has to be reset first, because createStd and createUnknown only ever clear it
    // during a run.
    ps.validSuggestion = true;
    super.processText(ci, ps);
    return ps.validSuggestion;
  }

  /**
   * @return the casing type of this unican (only possible meaningfully after a suggestion validation)
   * */
  @Override
  public int getCaseHandlingMethod() {
    // The result reflects the last text the analyzer processed, so call this only after
    // isValidSuggestion.
    return uan.morphoSyntax.getCaseHandlingMethod();
  }

  // **********************************
  // inner helper classes
  // **********************************

  private static class ValidatorParsingStream implements ParsingStream {

    public boolean validSuggestion = true;
    private UniLexAnalyzer analyzer;
    private boolean isCompoundGroup = false;
    private boolean checkBOFA_FLAG_ALONE= false;
    private boolean checkIsFirstWord = false;

    ValidatorParsingStream()
    {
    }

    /**
     * Sets up the parsing stream before use.
     */
    public void reset(UniLexAnalyzer a)
    {
        analyzer = a;
        isCompoundGroup = false;
        if (checkBOFA_FLAG_ALONE && analyzer instanceof UniLexAnalyzerEu)
          analyzer.decompFlags |= 1;
    }

    /**
     * removes all internal references to free memory no longer needed.
     */
    public void close ()
    {
        analyzer = null;
    }

    public void createStd (int versionID, int startPos, int endPos, GlossCollection glc) {
      if (!validSuggestion) return;
      if (glc == null) return;
      FeatureSetGloss fsg = null;
      for (Gloss gls0: (Iterable<Gloss>) glc) {
        // Type 1 readings are cast to MidGloss, type 15 readings are feature sets, and type 17
        // readings are skipped. A reading of any other type makes the whole suggestion invalid.
        if (gls0.getType() == 1) {
          MidGloss mg = (MidGloss)gls0;
          fsg = (FeatureSetGloss)mg.getFeatureGloss();
        } else if (gls0.getType() == 15) {
          fsg = (FeatureSetGloss)gls0;
        } else if (gls0.getType() == 17) {
          // ignored
        } else {
          // spellechecking of suggestions not applied to words with 
          // explicit POS attached
          validSuggestion = false;
          return; 
        }
        if (fsg != null) {
          if (!fsg.isCorrectSpelling()) {
            validSuggestion = false;
            return; 
          } 
          if (!fsg.isSuggestion()) {
            validSuggestion = false;
            return; 
          }  
        }
      }
      // If only type 17 readings are present, fsg stays null and the suggestion is rejected.
      validSuggestion = fsg != null;
    }

    public void createPunctuation (int versionID, int startPos, int endPos, int tt)
    {
      // a punctuation counts as a token and therefore is an invalid token.
     createUnknown(versionID, startPos, endPos, 1);
    }


    /** 
     * opens a compound group
     */
    public int startGroup(int versionID, int startPos, int groupType)
    {
        // Unlike the spell checker, only group type 1 counts as a compound here.
        if (groupType == 1)
            isCompoundGroup = true;
        return 0;
    }

    /** 
     * close compound group
     */
    public void closeGroup(int versionID)
    {
        isCompoundGroup = false;
    }

    /**
     * fork alternative routes
     */
    public void fork()                                      {}
    public void addToFork()                         {}
    public void mergeRoutes(int versionID)  {}

    public void createBreakpoint(int start, int offset, int m) {}

    public void createUnknown (int versionID, int startPos, int endPos, int tt)
    {
      validSuggestion = false;
    }
    
    public void setCheckBOFA_FLAG_ALONE(boolean b) {
     checkBOFA_FLAG_ALONE = b;
     if (checkBOFA_FLAG_ALONE && analyzer instanceof UniLexAnalyzerEu)
       analyzer.decompFlags |= 1;
    } 

    public void setCheckIsFirstWord(boolean b) {
      checkIsFirstWord = b;
    }
  }
}
