package com.ibm.dltj.util;

import com.ibm.dltj.GlossCollection;

import java.text.CharacterIterator;

/**
 * A Guesser object can be used for a number of things:
 * <ul>
 * <li>guessing a word when it is not possible to find
 * it in a lexicon.</li>
 * <li>fixing up a word so that it can be translated
 * by a transliterator and then looked up again.</li>
 * <li>returning a special <code>Gloss</code> for an input
 * string.
 * </ul>
 * 
 * <p>
 * All these applications of Guessers have something in common: the
 * original string cannot be found in some lexicon. It may be the case 
 * that a slight modification to the word will help find the original in
 * the lexicon.
 * 
 * <p>
 * The downside to this abstraction is you may not be able to map all
 * the information to the input string easy to figure out a corresponding
 * <code>LookupString</code>.  For example, a transliterator Guesser, which
 * uses a Transliterator to translate a word so that it can be found in a 
 * lexicon, is not guaranteed to create an input-output pair that used the 
 * same number machinery to go from input-to-output. The relationship between
 * two pairs of Gloss and original input string may be tenuous; either 
 * through fuzzy matching or transliteration.
 * 
 *
 */
public interface Guesser extends GuesserTypes {
    /**
     * Returns the guessed match. The search for an answer
     * begins at the current position of the iterator. For example,
     * in the case of a dictionary, this string would be word in the lexicon.
     * 
     * @param lookupstr the lookup string.
     * @return String the guessed match in the lexicon.
     * 
     */
    public String guess(String lookupstr);
    
    /**
     * Returns the guessed match. The search for an answer
     * begins at the specified index of the iterator. For example,
     * in the case of a dictionary, this string would be word in the lexicon.
     * 
     * <p>
     * <b>The <code>iterator</code> must point to a text
     * that has <code>(end - start)</code> length.</b>
     * 
     * @param iterator the character iterator.
     * @param start the start position.
     * @param end the end position.
     * @return String the guessed match in the lexicon.
     * 
     */    
    public String guess(CharacterIterator iterator, int start, int end);

    /**
     * Returns the guessed match in GlossCollection format. The search for an 
     * answer
     * begins at the specified index of the iterator. 
     * The GlossCollection, if valid, should be formulated as transcribing the
     * input string, formatting it, or transliterating it.
     * 
     * <p>
     * <b>The <code>iterator</code> must point to a text
     * that has <code>(end - start)</code> length.</b>
     * 
     * @param iterator the character iterator.
     * @param start the start position.
     * @param end the end position.
     * @return GlossCollection the guessed match in the lexicon.
     * 
     */    
    public GlossCollection guessingLookup(CharacterIterator iterator, int start, int end);

    /**
     * Returns the Guesser's type. 
     */
	public int getType();
	
    static final String COPYRIGHT = "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";

}
