/*
 * Guesses words with a rule-based lookup over the analyzer's morpho-syntax dictionaries, passing
 * the first tcr dictionary as the extra table. guess returns the found surface only when it
 * differs from the input. guessingLookup turns the found surface and gloss into a gloss
 * collection. Both first check that the dictionaries are present, and both store the latest lookup
 * in resultSet.
 */
package com.ibm.dltj;

import com.ibm.dltj.nondeterm.LookupResult;
import com.ibm.dltj.nondeterm.RuleBasedLookup;
import com.ibm.dltj.util.Guesser;
import com.ibm.dltj.util.GuesserUtil;

import java.text.CharacterIterator;

/**
 * The ApproximateGuesser class represents an approximative Guesser object.
 * 
 * It looks up words through a rule-based lookup over the analyzer's
 * dictionaries and returns the surface form that was found.
 */
public class ApproximateGuesser implements Guesser {

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Lexica Ltd. 2003, 2009.\n\n";
    }

    private RuleBasedLookup normalizer;
    private UniMorphoSyntax morphoSyntax;
    /**
     * Holds the result of the most recent lookup and is overwritten by each guess or
     * guessingLookup call.
     */
    private LookupResult resultSet;
    
    /**
     * Only morphoSyntax is taken from the analyzer; the normalizer is obtained from
     * RuleBasedLookup.getInstance().
     */
    public ApproximateGuesser(final UniLexAnalyzer ula, final String lang) {
        this.morphoSyntax = ula.morphoSyntax;
        initNormalizer();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.util.Guesser#guess(java.lang.String)
     */
    public String guess(final String string) {
        String surfaceWord = null;
        if (valid()) {
            try {
                resultSet = this.normalizer.lookup(string, this.morphoSyntax.dictionaries, this.morphoSyntax.tcr_dictionaries[0]);
            } catch (DLTException e) {
                e.printStackTrace();
            }
            // A null, empty or unchanged surface counts as no guess. For example, a lookup of
            // "walks" that finds "walks" gives null, while one that finds "walk" returns "walk".
            if ((resultSet != null) && 
                    (((surfaceWord = resultSet.getSurface()) != null) && (!surfaceWord.equals("")) && (!surfaceWord.equals(string)))) {
                return surfaceWord;
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.util.Guesser#guess(java.text.CharacterIterator,int,int)
     */
    public String guess(final CharacterIterator buffer, final int start, final int pos) {
        // The buffer range from start to pos is copied into a string and then handled exactly as
        // guess(String).
        StringBuffer s = new StringBuffer(pos - start);
        UniLexAnalyzer.memcpy(s, buffer, start, pos);
        return guess(s.toString());
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.util.Guesser#guessingLookup(java.text.CharacterIterator,int,int)
     */
    public GlossCollection guessingLookup(final CharacterIterator buffer, final int start, final int pos) {
        GlossCollection guess = null;
        if (valid()) {
            StringBuffer s = new StringBuffer(pos - start);
            UniLexAnalyzer.memcpy(s, buffer, start, pos);
            
            try {
                resultSet = this.normalizer.lookup(s.toString(), this.morphoSyntax.dictionaries, this.morphoSyntax.tcr_dictionaries[0]);
            } catch (DLTException e) {
                // Unlike guess(String), a failed lookup returns null here directly.
                return null;
            }
            if (resultSet != null) {
                // The surface is not compared with the input here, so an unchanged word still
                // yields a collection.
                guess = GuesserUtil.adaptLemmaForGuess(resultSet.getSurface(), resultSet.getGloss());
            }
        }
        return guess;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.util.Guesser#getType()
     */
    public int getType() {
        return 1;
    }
    
    private void initNormalizer() {
        this.normalizer = RuleBasedLookup.getInstance();        
    }

    /**
     * Lookups pass tcr_dictionaries[0], so that element must exist and be non-null, and the
     * dictionaries array must be non-empty; only these conditions are tested.
     */
    public static boolean checkDicts(final UniMorphoSyntax uma) {
        if ((uma.tcr_dictionaries == null) || (uma.tcr_dictionaries.length == 0) || (uma.tcr_dictionaries[0] == null)) {
            return false;
        }
        if ((uma.dictionaries == null) || (uma.dictionaries.length == 0)) {
            return false;
        }
        return true;
    }

    private boolean valid() {
        return checkDicts(this.morphoSyntax);
    }
}
