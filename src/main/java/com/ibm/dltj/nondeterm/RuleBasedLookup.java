package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossListElement;
import com.ibm.dltj.Messages;
import com.ibm.dltj.SuggestionValidator;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;

/**
 * Performs approximate matching of words against rule-based dictionaries.
 * Usually, the word would be obtained from a user who attempted to enter the
 * word right, but failed to.
 */
public class RuleBasedLookup extends ApproximateMatcher {
    /**
     * Every class in this package carries the same notice string; it is returned as is and takes
     * no input.
     */
    static String getCopyright() {
        return "\n\n" + "(C) Copyright Sample Works 2003, 2009." + "\n\n";
    }

    /**
     * Filled by verifyIsSuggestion at the same indexes as sgSet.sgsSet, so retResult can pair the
     * chosen word with its glosses.
     */
    protected GlossCollection[] glossCollection;

    /**
     * Only one suggestion is kept per lookup; SuggestionSet is sized with it and replySize is set
     * to match.
     */
    private static final int RSIZE = 1;

    /**
     * Constructs an instance of this class
     * 
     * @param cbpool Character Buffer Pool
     * @param optionsPool Pool of options objects
     * @param matchPool Pool of match buffer objects
     */
    public RuleBasedLookup(CharacterBufferPool cbpool, Pool optionsPool, Pool matchPool) {
        super(cbpool, optionsPool, matchPool);

    }// RuleBasedLookup()

    /**
     * Constructs an instance of this class
     * 
     * @param charBufferPool Character Buffer Pool
     */
    public RuleBasedLookup(CharacterBufferPool charBufferPool) {

        super(charBufferPool);

    }// RuleBasedLookup()

    /**
     * Creates and returns a new instance of this class.
     * 
     * @return A new instance of this class
     */
    public static RuleBasedLookup getInstance() {
        // Each pool is primed with 32 objects; a lookup takes one options object and one character
        // buffer per non-null dictionary and returns both before moving on.
        CharacterBufferPool cbufPool = new CharacterBufferPool();
        cbufPool.init(CharacterBuffer.class, 32);
        Pool optionsPool = new Pool();
        optionsPool.init(com.ibm.dltj.nondeterm.AppmWalkerOptions.class, 32);
        Pool matchPool = new Pool();
        matchPool.init(com.ibm.dltj.nondeterm.ApproximateMatcher.PoolableMatchBuffer.class, 32);
        RuleBasedLookup tdl = new RuleBasedLookup(cbufPool, optionsPool, matchPool);
        // All extra features are turned off, so this instance only follows the dictionary rules
        // set up in assignOperations.
        tdl.extraRanking = false;
        tdl.whiteSpaceTokenization = false;
        tdl.allowExactMatch = false;
        tdl.doWhiteSpaces = false;
        tdl.doExtraSuffix = false;
        tdl.doKatakanaMiddleDot = false;
        return tdl;
    }// getInstance()

    /**
     * Assign weigths for corresponding edit operation, such as removal,
     * transposition, and so on.
     */
    @Override
    public void assignIncrements() {
        // nothing is assigned
    }// assignIncrements()

    /**
     * Decide operations which this class will omit or parform.
     * 
     * @param aop AppmWalkerOptions
     * @throws DLTException If no rule dictionary is set.
     */
    @Override
    public void assignOperations(AppmWalkerOptions aop) throws DLTException {
        // A rule dictionary has to be chosen before this runs; lookup sets rDict just ahead of
        // calling it.
        if (rDict != null) {
            // The four edit operations get the value 127 and skipRules gets 0, so the walk is left
            // to the rule paths alone.
            aop.skipInsertion = 127;
            aop.skipSubstitution = 127;
            aop.skipRemoval = 127;
            aop.skipTransposition = 127;
            aop.skipRules = 0;
        } else {
            throw new DLTException(Messages.getString("error.dict.rule"));
        }
    }// assignOperations()

    /**
     * Retukn tolerance level.
     * 
     * @param length The input length
     * @return Tolerance level
     */
    @Override
    public int getTolerance(int length) {
        // Inputs longer than five characters get tolerance 2 and shorter ones get 1, so "hello"
        // gets 1 and "helloo" gets 2.
        return (length > 5 ? 2 : 1);
    }// getTolerance()

    /**
     * Performs approximate look up and returns the result.
     * 
     * @param word The input word
     * @param dicts Dictionaries to search
     * @param dummyDict Rule dictionary to use; if null, each searched
     *            dictionary serves as its own rule dictionary
     * @return Lookup result
     * @throws DLTException All exceptions from the Rule Based Dictionary or
     *             this class will be wrapped in this exception, and thrown.
     */
    public LookupResult lookup(final String word, final Dictionary dicts[], final Dictionary dummyDict)
            throws DLTException {
        // This stays at 1, so rDict is always set to dummyDict, or to iDict when dummyDict is
        // null.
        int numRDict = 1;
        // A new set for each call, so suggestions from an earlier lookup never carry over; results
        // from all dictionaries go into this one set.
        sgSet = new SuggestionSet(RSIZE, new CharacterBuffer(word));
        this.replySize = RSIZE;
        for (int ch = 0; ch < dicts.length; ch++) {
            iDict = dicts[ch];
            if (iDict != null) {
                AppmWalkerOptions aApo = (AppmWalkerOptions) optionsPool.evoke();
                // This has to come before assignOperations, which throws when rDict is null.
                rDict = (numRDict != 0) ? (dummyDict != null) ? dummyDict : iDict : null;
                aApo.target = new CharacterBuffer(word);
                // Returns early before the pooled objects are released, so this check has to stay
                // ahead of the pool calls below.
                if (aApo.target.string == null)
                    return null;
                aApo.end = 1;
                aApo.adopLen = word.length();
                aApo.editDistance = 0;
                aApo.level = 0;

                /* operations */
                aApo.skipRemoval = 0;
                aApo.skipTransposition = 0;
                aApo.skipRules = 0;
                aApo.extraCost = 0;
                aApo.cost = 0;
                aApo.bofaLevel = 0;
                aApo.bofaPos = 0;

                // The order matters: increments, then operations (which need rDict), then
                // tolerance and the POS analyzer, and only after that the walk.
                assignIncrements();
                assignOperations(aApo);
                actualTolerance = getTolerance(word.length());
                setPosAnalyzer(aApo, dicts);
                if (this.spellerValidator != null)
                    ((SuggestionValidator) this.spellerValidator).open();
                CharacterBuffer prevSeq = characterBufferPool.newBuffer();
                prevSeq.clear();
                Node n = iDict.getNet().first();

                // Candidates found by the walk are collected into sgSet.
                enumWords(n, prevSeq, aApo);
                if (n != null)
                    n.dispose();

                // The options object and buffer go back to their pools after each dictionary, so
                // pool use stays flat however many dictionaries there are.
                optionsPool.reclaim(aApo.id);
                characterBufferPool.releaseBuffer(prevSeq);
                if (this.spellerValidator != null)
                    ((SuggestionValidator) this.spellerValidator).close();
            }
        }
        /* after execution */
        // Sized to the candidate array, so indexes match sgSet.sgsSet exactly.
        glossCollection = new GlossCollection[sgSet.sgsSet.length];
        for (int it = 0; it < dicts.length; it++) {
            if (dicts[it] != null) {
                verifyIsSuggestion(sgSet.sgsSet, sgSet.count, dicts[it]);
            }
        }

        // Returns null when there is no candidate or when every candidate was cleared or is held
        // by no dictionary.
        return retResult();
    }// lookup()

    /**
     * Returns GlossCollection of an indicated word
     * 
     * @param word Target word
     * @param dict Target dictionary
     * @return GlossCollection of an indicated word, or null if the word is
     *         missing or not allowed as a suggestion
     */
    GlossCollection IsSuggestion(String word, Dictionary dict) {

        // The word must be an exact entry in dict; otherwise the result is null.
        GlossCollection gc = dict.get(word);

        if (gc == null) {
            return null;
        }

        // A single gloss with the suggestion flag off rejects the whole word. Mid glosses that
        // have no feature gloss are skipped, and glosses of any other type are ignored.
        for (GlossListElement glel = gc.getFirst(); glel != null; glel = glel.next) {
            // type 1: mid gloss, type 15: feature set gloss
            if (glel.gloss.getType() == 1) {
                FeatureSetGloss fsgloss = ((MidGloss) glel.gloss).getFeatureGloss();

                if (fsgloss == null) {
                    continue;
                }

                if (!fsgloss.isSuggestion()) {
                    return null;
                }
            } else if (glel.gloss.getType() == 15) {
                FeatureSetGloss fsgloss = (FeatureSetGloss) glel.gloss;

                if (!fsgloss.isSuggestion()) {
                    return null;
                }

            }
        }// for

        return gc;
    }// IsSuggestion()

    /**
     * Overrides the method in its super class.
     * 
     * @param str All candidates which are found through the look up
     * @param nr How many candidates were found through the look up
     * @param dict The dictionary
     */
    @Override
    void verifyIsSuggestion(String[] str, int nr, Dictionary dict) {
        // A dictionary that does not hold a candidate neither keeps nor clears it.
        for (int i = 0; i < nr; i++) {
            if (str[i] != null && dict.get(str[i]) != null) {
                GlossCollection gc = IsSuggestion(str[i], dict);
                if (gc == null) {
                    // Clearing the entry in place keeps the indexes lined up; retResult skips null
                    // entries.
                    str[i] = null;
                } else {
                    glossCollection[i] = gc;
                }
            }
        }
    }// verifyIsSuggestion()

    /**
     * Returns suggestion candidate(s).
     * 
     * @return Suggestion candidate(s). Null will be returned if there is no
     *         candidate.
     */
    private LookupResult retResult() {
        int mcost = Integer.MAX_VALUE;
        int midx = -1;
        if (sgSet.count == 0)
            return null;

        // Because the test is <=, a later entry wins a tie on cost.
        for (int it = 0; it < sgSet.count; it++) {
            if (sgSet.sgsSet[it] != null && glossCollection[it] != null) {
                if (sgSet.sgsCost[it] <= mcost) {
                    mcost = sgSet.sgsCost[it];
                    midx = it;
                }
            }
        }
        // midx stays -1 when every entry was cleared by verifyIsSuggestion.
        if (mcost != Integer.MAX_VALUE && midx >= 0) {
            return new LookupResult(sgSet.sgsSet[midx], glossCollection[midx]);
        }// if

        return null;
    }// retResult()
}
