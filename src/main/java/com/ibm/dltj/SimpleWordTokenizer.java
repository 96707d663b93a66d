package com.ibm.dltj;

import com.ibm.dltj.data.BreakIteratorManager;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.TokenClassGloss;

import java.text.CharacterIterator;
import java.util.ArrayList;

/**
 *  Simply breaks a sequence of characters into words, or <em>tokens</em>.  It has no morphology,
 *  and it does not enforce a minimum length on tokens.
 *
 *  <h2>Method of Operation</h2>
 *  Tokens are separated by the breaks that the break iterator dictionary defines.
 *  Only tokens whose token class gloss has the required class are emitted -- all
 *  other <em>tokens</em> are discarded.
 */
public class SimpleWordTokenizer {
    static String getCopyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    }
    /* the break iterator dictionary used to find token boundaries */
    private final Dictionary rbbiDict;

    private final MatchBuffer break_matches = new MatchBuffer();
  
    /**
     * Constructs a simple word tokenizer with the default break iterator
     */
    public SimpleWordTokenizer()
	throws DLTException
    {
      rbbiDict = BreakIteratorManager.constructBreakIterator(null);
    }

  /**
   * Constructs a simple word tokenizer with the dlx indicated
   */
  public SimpleWordTokenizer(String dlxName)
  throws DLTException
  {
    rbbiDict = BreakIteratorManager.constructBreakIterator(dlxName);
  }

  /**
   * Gets the word tokens from an input string in the form of a <code>java.util.List</code>
   */
  public ArrayList<Token> tokenize (CharacterIterator text) 
    throws DLTException
  {
      ArrayList<Token> matchList = new ArrayList<Token>();
      
      lookUp(text,matchList);
  
      return matchList;
  }

  /**
   * Gets the <code>TokenWithType</code> tokens from an input string in the form of a
   * <code>java.util.List</code>
   */
  public ArrayList<TokenWithType> tokenizeWithType(CharacterIterator text) 
    throws DLTException
  {
      ArrayList<TokenWithType> matchList = new ArrayList<TokenWithType>();
      
      lookUpWithType(text,matchList);
  
      return matchList;
  }

  /**
   * Get the tokens associated with the RBBI dictionary
   */
  private void lookUp (CharacterIterator textIterator, ArrayList<Token> matchList) 
  {
    // Starting at -1 makes sure the loop body runs at least once.
    int lastPos = -1;
    // Each pass begins where the previous longest break match ended; lastPos must move forward
    // every time or the loop never ends.
    while (lastPos < textIterator.getEndIndex()) {
      break_matches.clear();
      int beginIndex = textIterator.getIndex();
      rbbiDict.lookupLongest(textIterator, break_matches);
      // At least one match is needed; with assertions disabled an empty buffer would read stale or
      // missing entries.
      assert break_matches.mpos > 0;
      lastPos = break_matches.index[0];
      // Only the first gloss of the first match is used, and it must be a TokenClassGloss or the
      // cast fails.
      TokenClassGloss tc = (TokenClassGloss)break_matches.gloss[0].getFirst().getGloss();
      // keep only segments whose token class has class 452
      if (tc.is(452)) {
        matchList.add(new Token(beginIndex, lastPos));
      }
      // Moving to the match end skips discarded segments too, so tokens come out in text order
      // without overlap.
      textIterator.setIndex(lastPos);
    }
  }

  /**
   * Get the TokenWithType tokens associated with the RBBI dictionary
   */
  private void lookUpWithType (CharacterIterator textIterator, ArrayList<TokenWithType> matchList) 
  {
    int lastPos = -1;
    while (lastPos < textIterator.getEndIndex()) {
      break_matches.clear();
      int beginIndex = textIterator.getIndex();
      rbbiDict.lookupLongest(textIterator, break_matches);
      assert break_matches.mpos > 0;
      // This mirrors lookUp, but the token class is kept along with the span.
      lastPos = break_matches.index[0];
      TokenClassGloss tc = (TokenClassGloss)break_matches.gloss[0].getFirst().getGloss();
      // keep only segments whose token class has class 452
      if (tc.is(452)) {
        matchList.add(new TokenWithType(beginIndex, lastPos, tc));
      }
      textIterator.setIndex(lastPos);
    }
  }

  /**
   * This class represents a token and its associated <code>TokenClassGloss</code> type information
   */
  public static class TokenWithType extends Token {
      private final TokenClassGloss typeGloss;
      public TokenClassGloss getTypeGloss() { return typeGloss;}

      public TokenWithType(int i, int j, TokenClassGloss t) { super(i,j); typeGloss = t; }
  }

  /**
   * This class represents a token.  It is a tuple of <code>begin</code> and <code>end</code>
   * index information.
   */
  public static class Token {
    /**
     * begin is inclusive and end is the exclusive match end taken from the break dictionary.
     */
    private final int begin, end;

    public Token(int i, int j) {
      begin = i; end = j;
    }
      public int getBegin() { return begin; }
      public int getEnd() { return end; }
  }
}
