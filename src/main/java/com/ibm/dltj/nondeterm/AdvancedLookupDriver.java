/*
 * Runs one approximate lookup of a word against an array of master dictionaries and an optional
 * rules dictionary, choosing a matcher by mode. On each call to match the public flags are copied
 * into a freshly built matcher, and every matcher made by one driver shares the driver's pools,
 * which init fills in the constructor before any lookup. match is synchronized, so concurrent
 * callers on one driver are served one at a time. In spell-aid mode an optional case repair can
 * rewrite mixed-case input before the search.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;

import java.io.File;

public class AdvancedLookupDriver {

    /**
     * These three carry the same values 1 to 3 as MATCH_FUZZY, MATCH_SPELLAID and MATCH_QUERY, so
     * either set selects the same branch of match.
     */
    public static final int fuzzyMatch = 1;
    public static final int approximateMatchSpellAid = 2;
    public static final int approximateMatchQuery = 3;

    /**
     * MATCTH_FUZZY and MATCH_FUZZY are both 1, so the case in match that tests MATCTH_FUZZY also
     * serves MATCH_FUZZY and fuzzyMatch.
     */
    public static final int MATCTH_FUZZY = 1;
    public static final int MATCH_FUZZY = 1;
    public static final int MATCH_SPELLAID = 2;
    public static final int MATCH_QUERY = 3;
    public static final int MATCH_NORMALIZATION = 4;
    public static final int MATCH_AGGREGATE = 5;
    public static final int MATCH_QGRAM = 6;

    /**
     * Passed to every matcher's gather call; rules is passed only in the spell-aid, query and
     * normalization modes.
     */
    public Dictionary masters[] = null;
    public Dictionary rules = null;

    public boolean obeyRules = true;
    public boolean extraRanking = true;
    public boolean whiteSpaceTokenization = false;
    public boolean allowExactMatch = false;
    public boolean doWhiteSpaces = true;
    public boolean strictMWU = false;
    public boolean firstWordOfSentence = false;
    public boolean doKatakanaMiddleDot;
    /**
     * When true, spell-aid lookups first run verifyCrazyCase and may rewrite the word's case.
     */
    public boolean supportCrazyCase = false;

    private CharacterBufferPool cPool = null;
    private Pool optionsPool;
	private Pool matchBufferPool;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Lexical Co. 2003, 2009.\n\n";
    }

    /**
     * Runs from the constructor so the pools exist before match builds any matcher; each pool is
     * set up for one class with size 32.
     */
    private void init() {
        this.cPool = new CharacterBufferPool();
        this.cPool.init( CharacterBuffer.class , 32 );
        this.optionsPool = new Pool();
        this.optionsPool.init( AppmWalkerOptions.class , 32 );
        this.matchBufferPool = new Pool();
        this.matchBufferPool.init( ApproximateMatcher.PoolableMatchBuffer.class , 32 );
    }

    public AdvancedLookupDriver( Dictionary masters[] ) {
        this.masters = masters;
        init();
    }

    public void setRules( Dictionary rules ) {
        this.rules = rules;
    }

    /**
     * Uses only the first file Dictionary.find returns; an empty result makes the f[0] access
     * throw ArrayIndexOutOfBoundsException.
     */
    public void setRules( String rulesName ) throws Exception {
        File f[] = Dictionary.find( rulesName , 15 );
        this.rules = new Dictionary( f[0] );
    }

    private static final int NORMAL_CASE = 0;
    private static final int TO_LOWER = 1;
    private static final int TO_UPPER = 2;
    private static final int TO_TITLE = 3;

    /**
     * Characters that are not upper case, digits and punctuation included, count as lower. Null
     * words, one-character words, words with no upper or no lower characters, and title-case words
     * with only the first letter upper give NORMAL_CASE. Otherwise more uppers than lowers gives
     * TO_UPPER, e.g. "HeLLo" has 3 upper and 2 lower; else a leading capital gives TO_TITLE, e.g.
     * "HeLlo", and anything else gives TO_LOWER, e.g. "hElLo".
     */
    private int verifyCrazyCase( String word ) {
        int retVal = NORMAL_CASE;

        if ( word == null ) {
            return retVal;
        };

        int len = word.length();
        if ( len < 2 ) {
            return retVal;
        }
        ;
        boolean titleCase = false;
        int upper = 0;
        int lower = 0;

        titleCase = Character.isUpperCase( word.charAt( 0 ) );
        for ( int i = 0 ; i < len ; i++ ) {
            if ( Character.isUpperCase( word.charAt( i ) ) ) {
                upper++;
            } else {
                lower++;
            }
        }
        ;

        if ( upper == 0 || lower == 0 ) {
            return retVal;
        }
        ;
        if ( titleCase && ( upper == 1 ) ) {
            return retVal;
        }
        ;

        if ( upper > lower ) {
            retVal = TO_UPPER;
        } else {
            if ( titleCase ) {
                retVal = TO_TITLE;
            } else {
                retVal = TO_LOWER;
            }
        }
        ;
        return retVal;
    }

    /**
     * Builds a new matcher for the mode, copies the relevant flags into it and returns its gather
     * result; an unknown mode returns null without searching. Fuzzy and q-gram modes force exact
     * matches on and search without rules, while normalization and aggregate turn extra ranking
     * off.
     */
    public synchronized String[] match( String word , int matchMode , int tolerance )
            throws DLTException {
        String groups[] = null;
        switch ( matchMode ) {
            case AdvancedLookupDriver.MATCTH_FUZZY:
                FuzzyMatcher fm = new FuzzyMatcher( this.cPool , this.optionsPool );
                fm.extraRanking = this.extraRanking;
                fm.whiteSpaceTokenization = this.whiteSpaceTokenization;
                fm.allowExactMatch = true;
                groups = fm.gather( word , masters , null , tolerance , false );
                break;
            case AdvancedLookupDriver.MATCH_SPELLAID:
                SpellAider sa = new SpellAider( this.cPool , this.optionsPool , this.matchBufferPool );
                sa.extraRanking = this.extraRanking;
                sa.whiteSpaceTokenization = this.whiteSpaceTokenization;
                sa.allowExactMatch = this.allowExactMatch;
                sa.doWhiteSpaces = this.doWhiteSpaces;
                sa.doExtraSuffix = true;
                sa.strictMWU = this.strictMWU;
                sa.firstWordOfSentence = this.firstWordOfSentence;

                // Whenever the case is rewritten, exact matches are allowed, so "HeLlo" becomes
                // "Hello" and can match itself. A null word gives NORMAL_CASE and is left as it
                // is.
                if ( this.supportCrazyCase ) {
                    int action = verifyCrazyCase( word );
                    switch ( action ) {
                        case TO_LOWER:
                            word = word.toLowerCase();
                            sa.allowExactMatch = true;
                            break;
                        case TO_UPPER:
                            word = word.toUpperCase();
                            sa.allowExactMatch = true;
                            break;
                        case TO_TITLE:
                            // Keeps the first character and lowercases the rest; TO_TITLE only
                            // comes for words of length 2 or more whose first character is upper
                            // case.
                            word = word.substring( 0 , 1 ) + word.substring( 1 ).toLowerCase();
                            sa.allowExactMatch = true;
                            break;
                        default:
                            break;
                    }
                }

                groups = sa.gather( word , masters , this.rules , tolerance , this.obeyRules );
                break;
            case AdvancedLookupDriver.MATCH_QUERY:
                QueryExpander qe = new QueryExpander( this.cPool , this.optionsPool , this.matchBufferPool );
                qe.extraRanking = this.extraRanking;
                qe.whiteSpaceTokenization = this.whiteSpaceTokenization;
                qe.allowExactMatch = this.allowExactMatch;
                qe.doWhiteSpaces = this.doWhiteSpaces;
                qe.doExtraSuffix = true;
                qe.strictMWU = this.strictMWU;
                qe.firstWordOfSentence = this.firstWordOfSentence;
                groups = qe.gather( word , this.masters , this.rules , tolerance , this.obeyRules );
                break;
            case MATCH_NORMALIZATION:
                RuleBasedNormalizer nz = new RuleBasedNormalizer( this.cPool , this.optionsPool , this.matchBufferPool );
                nz.extraRanking = false;
                nz.whiteSpaceTokenization = this.whiteSpaceTokenization;
                nz.allowExactMatch = this.allowExactMatch;
                nz.doWhiteSpaces = this.doWhiteSpaces;
                nz.doExtraSuffix = false;
                nz.doKatakanaMiddleDot = this.doKatakanaMiddleDot;
                nz.firstWordOfSentence = this.firstWordOfSentence;
                // Unlike the spell-aid and query modes, obeyRules is not consulted here and true
                // is always passed.
                groups = nz.gather( word , this.masters , this.rules , tolerance , true );
                break;
            case MATCH_AGGREGATE:
                AggregateMatcher sm = new AggregateMatcher( this.cPool , this.optionsPool , this.matchBufferPool );
                sm.extraRanking = false;
                sm.whiteSpaceTokenization = this.whiteSpaceTokenization;
                sm.allowExactMatch = this.allowExactMatch;
                sm.doWhiteSpaces = this.doWhiteSpaces;
                sm.doExtraSuffix = true;
                sm.firstWordOfSentence = this.firstWordOfSentence;
                groups = sm.gather( word , this.masters , null , tolerance , false );
                break;
            case MATCH_QGRAM:
                // Only the character pool is handed to this matcher; the options and match buffer
                // pools are not passed.
                QGramMatcher qgm = new QGramMatcher( this.cPool );
                qgm.extraRanking = this.extraRanking;
                qgm.whiteSpaceTokenization = this.whiteSpaceTokenization;
                qgm.allowExactMatch = true;
                groups = qgm.gather( word , this.masters , null , tolerance , false );
                break;
            default:
                break;
        }
        ;

        return groups;
    }

    /**
     * Clears only masters, rules and the character pool; a later match would hand null
     * dictionaries and a null character pool to the new matcher.
     */
    public void dispose() {
        this.masters = null;
        this.rules = null;
        this.cPool = null;
    }

    public static int getCostScale() {
        return NondeterministicWalker.getScaleFactor();
    }
}
