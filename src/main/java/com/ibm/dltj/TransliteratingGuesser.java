/*
 * Guesses a dictionary reading for a word by running an ICU Transliterator over its characters and
 * looking the changed form up through the analyzer. guessingLookup copies the span, calls guess,
 * and only when the text changed does it query dictLookupWord, handing any hit to GuesserUtil to
 * adapt the lemma.
 */
package com.ibm.dltj;

import com.ibm.dltj.data.ICUTransliteratorFactory;
import com.ibm.dltj.util.Guesser;
import com.ibm.dltj.util.GuesserUtil;
import com.ibm.icu.text.Transliterator;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * A guesser that transliterates the input and looks the result up in the dictionaries
 */
public class TransliteratingGuesser implements Guesser {

  // fields
  
  private UniLexAnalyzer analyzer;
  private Transliterator translitetator;
  
  // static methods
  
  static String getCopyright() {
    return "\n\n(C) Copyright Example Works 2003, 2009.\n\n";
  }

  // constructors
  
  public TransliteratingGuesser(UniLexAnalyzer analyzer, String sourceLang) throws DLTException  {
    this.analyzer = analyzer;
    // guess checks this field for null, so if the factory gives no transliterator for the
    // language, every guess returns null.
    this.translitetator = (new ICUTransliteratorFactory()).getTransliterator(sourceLang);
  }
  
  public TransliteratingGuesser(UniLexAnalyzer analyzer, String sourceLang, String reversRule) throws DLTException  {
    this.analyzer = analyzer;
    this.translitetator = (new ICUTransliteratorFactory(reversRule)).getTransliterator(sourceLang);
  }

  public String guess(String in) {
    if (translitetator == null) return null;
    String value = translitetator.transliterate(in);
    // An unchanged word yields no guess: if "abc" transliterates to "abc", null is returned.
    if (!in.equals(value))
      return value;
    return null;
  }

  public String guess(CharacterIterator input, int startLoc, int endLoc) {
    // The buffer is sized to the span, endLoc - startLoc characters, before the copy.
    StringBuffer word = new StringBuffer(endLoc - startLoc);
    UniLexAnalyzer.memcpy(word, input, startLoc, endLoc);
    return guess(word.toString());
  }

  
  public GlossCollection guessingLookup(CharacterIterator input, int start, int end) {
    GlossCollection morphColl;
    String temp = guess(input, start, end);
    if (temp != null) {
      StringCharacterIterator rIterator = new StringCharacterIterator(temp);
      morphColl = analyzer.dictLookupWord(rIterator, temp.length());
      // A null lookup means the transliterated form has no entry, so control falls through to
      // return null.
      if (morphColl != null)
        return GuesserUtil.adaptLemmaForGuess(temp, morphColl);
    }
    return null;
  }
  

  
  public int getType() {
    return 2;
  }

}
