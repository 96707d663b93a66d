package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossListElement;
import com.ibm.dltj.ISuggestionValidator;
import com.ibm.dltj.SuggestionValidator;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TCRGloss;

import java.text.StringCharacterIterator;

/**
 * Uses a nondeterministic iterator over a Dictionary to calculate the Levenshtein edit
 * distance to a specified target word. Concrete subclasses of this class contain
 * code which is specific to particular languages.
 */
/* package */abstract class ApproximateMatcher extends NondeterministicWalker {

	/** The AID value for REMOVAL. */
	public static final int DLTAID_REM_COSTINC       = 40;
	/** The AID value for SUBSTITUTION. */
	public static final int DLTAID_SUB_COSTINC       = 65;
	/** The AID value for TRANSPOSITION. */
	public static final int DLTAID_TRN_COSTINC       = 35;
	/** The AID value for INSERTION. */
	public static final int DLTAID_INS_COSTINC       = 35;
	/** The AID value for WHITESPACE. */
	public static final int DLTAID_WHT_COSTINC       = 185;
	/** The default cost increment. */
	public static final int DLTAID_DEFAULT_COSTINC   = DLTAID_INS_COSTINC;
	/** An extra cost for better ranking decision. */
	public static final int DLTAID_DEFAULT_EXTRACOST_1 = 10;
	/** An extra cost for better ranking decision. */
	public static final int DLTAID_DEFAULT_EXTRACOST_2 = 10;
	/** Cost plus this value places a suggestion out of range. */
	public static final int DLTAID_DEFAULT_DELTA     = 45;
	/** The AID value for a case variation. */
	public static final int DLTAID_CASE_COSTINC      = 10;
	/** Dictionary Aid. */
	public static final int DICTAID_EDIT_LIMIT = 1 << 8;

	/*
	 * Sub-dictionary cost increments.
	 */
	/** An increment of REMOVAL. */
	int remInc;
	/** An increment of SUBSTITUTION. */
	int subInc;
	/** An increment of TRANSPOSITION. */
	int trnInc;
	/** An increment of INSERTION. */
	int insInc;
	/** An increment of WHITESPACE. */
	int whtInc;
	/** An increment 1. */
	int ext1Inc;
	/** An increment 2. */
	int ext2Inc;
	/** An increment 2: Rules. */
	int rulInc = 0;
	/** An increment: BOFA Level. */
	int bofaInc;
	/** An increment of a case variation. */
	int caseInc;

	/** The Levenshtein distance we are interested in. */
	int actualTolerance;

	/** The DLT word list for deletion/insertion operations. */
	public Dictionary       iDict;
	/** The DLT word list for replacement operations. */
	Dictionary       rDict = null;
	/** The delta. */
	protected int          deltaCost = 0;

	final StringCharacterIterator itr = new StringCharacterIterator("");

	/** the suggestion set for this Word. */
	public SuggestionSet	sgSet = null;

	protected Pool matchBufferPool = null;
	
	/** Handle white space tokenization. */
	public boolean			doWhiteSpaces = true;

	public boolean			doExtraSuffix = true;
	
	/** Allow insertion of the Katakana middle dot. */
	public boolean 	doKatakanaMiddleDot = false;
	private static final char konkat = 0x30FB;
	private static final char insertableApostrophe = 0x0027;
	
	/** Strict Cheking of Multi Word Unit.*/
	public boolean	strictMWU = false;
	
	/** Is this a first word of a sentence.*/
	public boolean	firstWordOfSentence	= false;

	protected static final PosAnalyzer DE_REFORMED_POS_ANALYZER      = new DeReformedPosAnalyzer();
	protected static final PosAnalyzer ES_POS_ANALYZER               = new EsPosAnalyzer();
	protected static final PosAnalyzer SIMPLE_POS_ANALYZER           = new SimplePosAnalyser();
	protected static final PosAnalyzer HYPHEN_APOSTROPHE_POS_ANALYZER= new HyphenApostrofePosAnalyzer();
	protected static final PosAnalyzer POS_ANALYZER                  = new DefaultPosAnalyzer();
	protected static final PosAnalyzer LOOSE_POS_ANALYZER            = new BiCompoundAnalyzer();
	
	protected ISuggestionValidator spellerValidator = null;
	protected int caseHandlingMethod;
	private int letterToTitleCase = -1;

	public ApproximateMatcher(CharacterBufferPool pool) {
	    super(pool);
        optionsPool = new Pool();
        optionsPool.init(AppmWalkerOptions.class, 32);
        matchBufferPool = new Pool();
        matchBufferPool.init(PoolableMatchBuffer.class, 32);
    }
	
    public ApproximateMatcher(CharacterBufferPool pool, Pool optionsPool, Pool matchBufferPool) {
        super(pool, optionsPool);
        this.matchBufferPool = matchBufferPool;
    }
    
    public static class PoolableMatchBuffer extends MatchBuffer implements Poolable {
        public int id;
        public PoolableMatchBuffer() {
            id = -1;
        }
        /**
         * Register the item in the pool.
         */
        public void reg4pool(int id, Pool pool) {
            this.id = id;
        }
    }

	/**
	 * Return the copyright message.
	 */
	static String getCopyright() {
		return ("\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n");
	}

	/**
	 * Worker methods.
	 */
	public abstract void assignIncrements();
	public abstract void assignOperations(AppmWalkerOptions options) throws DLTException;

	/**
	 * Return the number of edit operations allowed for words of the given length.
	 */
	public abstract int getTolerance (int wordLength);

	/**
	 * Callback to get options from the previous state.
	 */
	void preSwichHandler (WalkerOptions to, WalkerOptions from) {
		AppmWalkerOptions qta = (AppmWalkerOptions)to;
		AppmWalkerOptions qfr = (AppmWalkerOptions)from;

		qta.end = qfr.end;
		qta.bofaLevel = qfr.bofaLevel;
		qta.bofaPos = qfr.bofaPos;
		qta.posAnalyzer = qfr.posAnalyzer;
		qta.originalCase = qfr.originalCase;
		qta.bofaCase = qfr.bofaCase;
	}

	/**
	 * Handler for nodes with out-degree > 1.
	 * Iterates through subpaths and prepare data structure before following the subpaths.
	 * @param xfer The node.
	 * @param word The word we got so far.
	 */
	void forkNodeHandler (Node xfer, CharacterBuffer word, WalkerOptions previous, WalkerOptions present) throws DLTException {
		int				numSubPaths = xfer.num_trans();

		prepLoop((AppmWalkerOptions)previous, (AppmWalkerOptions)present);
		// Deallocating walking many subpaths results in a space saving this way.
		for (int k = numSubPaths-1; k >= 0; k--) {
			Node trn = xfer.get_trans(k);
			if (trn != null) {
				enumWords (trn, word, previous);
				trn.dispose();
			}
		}
	}

	/**
	 * Handler for EXPECTED_NULL command node.
	 * @param xfer The node.
	 * @param word The word we got so far
	 * @param previous The current walker value.
	 * @param present The value that we will use for next step.
	 */
	void ptrGlossNodeHandler (Node xfer, CharacterBuffer word, WalkerOptions previous, WalkerOptions present) throws DLTException {

		// Trailing-removal walks on suffix pointer nodes happen only when extra suffixes are
		// enabled.
		if (!this.doExtraSuffix)
			return ;

		AppmWalkerOptions	qfr = (AppmWalkerOptions)previous;
		AppmWalkerOptions	qto = (AppmWalkerOptions)present;
		boolean				doRemove = qto.skipRemoval == 0;

		if (doRemove) {
			// Arguments are in the reverse order of the usual call, so compound state flows from
			// present back into previous.
			preSwichHandler(qfr, qto);

			qfr.cost = qto.cost + remInc + qto.extraCost;
			if (canContinue(qto.editDistance+1, word.length, qfr.cost)) {
				prepRemoval(qfr, qto);
				qfr.target = qto.target;
				enumWords (xfer, word, previous);
			}
		}
	}


	/**
	 * Recursive routine to walk through dictionary accounting for Levenshtein edit distance.
	 * @param xfer		The current position in the tree.
	 * @param word	The partial word formed so far.
	 * @param previous This object represents the state from which we came to this level.
	 * @param present	This object represents the state that we will carry over to the next level.
	 */
	void defaultNodeHandler (Node xfer, CharacterBuffer word, WalkerOptions previous, WalkerOptions present) throws DLTException {

		AppmWalkerOptions	qfr = (AppmWalkerOptions)previous;
		AppmWalkerOptions	qto = (AppmWalkerOptions)present;
		int				numSubPaths = xfer.num_trans();

		if (numSubPaths == 0)
			return ;

		boolean doInsert       = qto.skipInsertion == 0;
		boolean doSubstitution = qto.skipSubstitution == 0;
		boolean doTransposition= qto.skipTransposition == 0;
		boolean doRemove       = qto.skipRemoval == 0;

		// Once the next edit would exceed actualTolerance, or the word is longer than 125
		// characters, only exact matches are followed. Rules are tried before the removal and
		// branch edits below.
		if (canContinue(qto.editDistance+1, word.length)) {
			if (qto.skipRules == 0 && rDict != null && qto.level < qto.target.length) {
				doRules(xfer, word, qfr, qto);
			}
		}
		else {
			doInsert = doSubstitution = doRemove = false;
		}

		char	expected = 0;
        boolean   expectedCase= false;
		qfr.target = qto.target;
		if (qto.level < qto.target.length) {
			expected = qto.target.string[qto.level];
			expectedCase = Character.isUpperCase(expected);
		}
		else {
			doSubstitution = false;
			doTransposition = false;
			doRemove = false;
            //take the previous char case instead.
            if(word.length != 0){
            	expectedCase = Character.isUpperCase(word.string[word.length-1]);
            }
		}
	
		// newWord is a copy shared by all branches: each branch appends one letter and decLength
		// undoes it, so the buffer goes back to word's length before the next branch.
		CharacterBuffer newWord = characterBufferPool.newBuffer(word);
		if (newWord == null)
			return ;

		if (doRemove) {
			qfr.cost = qto.cost + remInc + qto.extraCost;
			if (canContinue(qto.editDistance+1, word.length, qfr.cost)) {
				prepRemoval(qfr, qto);
				enumWords(xfer, newWord, previous);
			}
		}

		for (int k = numSubPaths-1; k >= 0; k--) {
			Node trn = null;
			char ch = expected;
			// With no edits allowed, only the branch that matches the expected letter is followed.
			// Setting k to 0 ends the loop after this single lookup.
			if (doTransposition || doSubstitution || doInsert || doKatakanaMiddleDot) {
				trn = xfer.get_trans(k);
				ch = xfer.get_char(k);
			}
			else {
				trn = xfer.next(expected);
				k = 0;
			}
			if (trn != null) {
                boolean currentCharCase = Character.isUpperCase(ch);
                //give up partial case restraint if the characters differ only in case.
                if(currentCharCase != expectedCase){
                    if(Character.toLowerCase(ch) == Character.toLowerCase(expected)){
                        currentCharCase = expectedCase;
                    }
                }
				newWord.add(ch);
				if (ch != expected) {
					//first character of transposition case, imagine begin from element zero in the array
					//typical case: Francesa, france
					if (doTransposition && qto.level == 0 && qto.target.length > 1 && qto.target.string[1] == ch) {
							qfr.cost = qto.cost + subInc + qto.extraCost;
							prepSubstitution(qfr, qto);
							enumWords(trn, newWord, previous);
					}
					// Note: we do not check for case changes and white spaces when we match the beginning of the item.
					if (doTransposition && qto.level != 0 && word.length != 0 && qto.target.string[qto.level - 1] == newWord.string[word.length] &&
								qto.target.string[qto.level] == newWord.string[word.length - 1] &&
								((qto.editDistance != 0) || (qto.level == 1))) {
						prepTransposition(qfr, qto);
						enumWords(trn, newWord, previous);

						// small perf
						doTransposition = false;
						newWord.decLength();
						trn.dispose();
						continue;
					}
					if (doSubstitution) {
						qfr.cost = qto.cost + subInc + qto.extraCost;
						if (canContinue(qto.editDistance + 1, newWord.length)) {
							//Assume end of word still have the same case as the prefix.
                            if(!expectedCase && currentCharCase && Character.toLowerCase(ch) == expected){
                    			currentCharCase = expectedCase;
                            }
							if (currentCharCase == expectedCase) {
								prepSubstitution(qfr, qto);
								enumWords(trn, newWord, previous);
							}
						}
					}
					// An apostrophe may be inserted whatever the case of the surrounding letters.
					if (doInsert && (currentCharCase == expectedCase || ch == insertableApostrophe)) {
						qfr.cost = qto.cost + insInc + qto.extraCost;
						if (canContinue(qto.editDistance + 1, newWord.length, qfr.cost)) {
							prepInsertion(qfr, qto);	
							enumWords(trn, newWord, previous);
						}
					}
					if (this.doKatakanaMiddleDot && currentCharCase == expectedCase) {
						if (ch == konkat) {
							qfr.cost = qto.cost + insInc + qto.extraCost;
							if (canContinue(qto.editDistance + 1, newWord.length, qfr.cost)) {
								prepInsertion(qfr, qto);	
								enumWords(trn, newWord, previous);
							}
						}
					}
				}
				else {
                    prepMatch(qfr, qto);
					enumWords(trn, newWord, previous);
				}
				newWord.decLength();
				trn.dispose();
			}
		}
		characterBufferPool.releaseBuffer(newWord);
	}
	

	/**
	 * Recursive routine to walk through dictionary testing for replacement rules.
	 * @param xfer		The current position in the tree.
	 * @param word		The partial word formed so far.
	 * @param previous This object represents the state from which we came to this level.
	 * @param present	This object represents the state that we will carry over to the next level.
	 */
	void doRules (Node xfer, CharacterBuffer word, WalkerOptions previous, WalkerOptions present)  throws DLTException {

		AppmWalkerOptions	qfr = (AppmWalkerOptions)previous;
		AppmWalkerOptions	qto = (AppmWalkerOptions)present;

		itr.setText(qto.target.toString());
		itr.setIndex(qto.level);
		
		PoolableMatchBuffer mb = (PoolableMatchBuffer)matchBufferPool.evoke();
		mb.clear();
		
		rDict.traverse (itr, mb);
		int mpos = mb.mpos;

		for (int k = mpos-1; k >= 0; k--) {
			GlossCollection g = mb.gloss[k];
			int deltapos = mb.index[k];
			for (GlossListElement ge = g.getFirst(); ge != null; ge = ge.next) {
				if (ge.gloss.getType() == 17)
				{	TCRGloss rg = (TCRGloss) ge.gloss;
					int rgBofa = rg.getBOFA();
					// Get rid of inappropriate rule glosses:
					// Level 0: If this Gloss is to be applied to a whole word, the string must end here.
					// If this Gloss is to be applied to the beginning, the string must start here.
					// Below level 0: similar checks.
					if((qto.level == 0) ?
							((qto.target.length == deltapos) ? (0 != (rgBofa & 1)) : (0 != (rgBofa & 2))) :
								((qto.level > 0) ? ((qto.target.length == deltapos) ? (0 != (rgBofa & 8)) : (0 != (rgBofa & 4))) : true))
					{
						char[] rgValues = rg.charValue;
						// Avoid rules that replace something by itself, otherwise we end up in a loop.
						// Only checked if the rule is not shorter than the replaced part.
						if (rgValues.length >= deltapos - qto.level) {
							int j;
							for (j = 0; j < rgValues.length; j++) {
								if ((j + qto.level < qto.target.length) && (rgValues[j] == qto.target.string[j + qto.level])) {
									continue;
								}
								break;
							}
							if (j == rgValues.length) {
								continue;
							}
						}
						// Rule glosses that include SPACEs will not be applied if edist > 0:
						//	   this way we can prevent accumulating errors.
						boolean	hasSpace = false;
						for (int j = 0; j < rgValues.length; j++) {
							if (rgValues[j] == ' ') {
								hasSpace = true;
								break;
							}
						}
						if (!hasSpace || (qto.editDistance == 0)) {
							// Rules are charged rulInc when it is set, otherwise the gloss cost
							// times 128.
							int rulecost = (rulInc != 0) ? rulInc : (rg.getCost() << 7);
							qfr.cost = qto.cost + rulecost + qto.extraCost;
							prepRule(qfr, qto, rgValues.length);
							if (canContinue(qfr.editDistance, word.length, qfr.cost)) {
								// The new target is allocated from the pool and released after the
								// walk, so every return path after this point must release it.
								qfr.target = characterBufferPool.infix(word, word.length, qto.target, rgValues, deltapos);
								if (qfr.target == null)
									continue;
								// adopLen grows by the replacement length minus the number of
								// replaced characters. Example: replacing 2 characters with 3 adds
								// 1.
								qfr.adopLen = qto.adopLen + (rgValues.length - (deltapos - qto.level));	// last part computes drop-off.
								CharacterBuffer tempWord = characterBufferPool.newBuffer(word);
								if (hasSpace){
									// Setting editDistance to the limit means that no further
									// edits can be made after a rule that inserts a space.
									qfr.editDistance = this.actualTolerance; // switch off checking, since SPACE is not in ENTITIES.
								}
								if (tempWord != null) {
									enumWords(xfer, tempWord, previous);
									characterBufferPool.releaseBuffer(tempWord);
								}
								characterBufferPool.releaseBuffer(qfr.target);
							}
						}
					}
				}
			}
		}
		// let go of the match buffer as soon as possible
		matchBufferPool.reclaim(mb.id);
	}

    /**
     * Checks the edit count against actualTolerance and the word length against a hard limit of
     * 125. The three-argument form first rejects any cost above the worst cost in the suggestion
     * set.
     */
    private boolean canContinue(int l, int l2){
        if (l > this.actualTolerance){
            return false;
        }else if (l2 > 125){
            return false;
        }
        return true;
    }
    
    private boolean canContinue(int l, int l2, int l3){
        if (l3 > sgSet.getWorstCost()){
            return false;
        }else if (l > this.actualTolerance){
            return false;
        }else if (l2 > 125){
            return false;
        }
        return true;
    }
	

	/**
	 * Collect suggestions at a final node and continue with white space or compound walks.
	 * Always returns false.
	 * @param xfer	The node.
	 * @param word	The partial word formed so far.
	 * @param previous	The current walker options: a sequence of integers.
	 * @param present	The sequence that will be used for next walk step.
	 */
	boolean finalise (Node xfer, CharacterBuffer word, WalkerOptions previous, WalkerOptions present) throws DLTException{

		int					bofa = 0, pos = 0;
		int					rankBonus = 0;
		//set once a white space continuation has been tried
		boolean				doNoWS = !this.doWhiteSpaces;
		boolean				processed = false;
		
		AppmWalkerOptions qfr = (AppmWalkerOptions)previous;
		AppmWalkerOptions	qto = (AppmWalkerOptions) present;

		GlossListElement dg = xfer.getGloss().getFirst();
		while (dg != null) {
			
			int glossType = dg.gloss.getType();
			if(glossType == 1) {
				MidGloss mgg = (MidGloss) dg.gloss;
				FeatureSetGloss gg = mgg.getFeatureGloss();
				if (gg != null) {
					// this is the new_style FeatureSetGloss
					if (!gg.isSuggestion()) {
						return false;
					}
					bofa = gg.getBOFA();
					pos = gg.getPOS();
					
					if (qto.originalCase  != null  &&  qto.bofaLevel == 0) {
						int numChildren = dg.gloss.numChildren();
						for (int k = 0; k < numChildren; k++) {
							if (dg.gloss.getChild(k).getType() == 28) {
								qfr.bofaCase = (CaseGloss)dg.gloss.getChild(k);

								processed = false;
								doNoWS = false;
								break;
							}
						}
					}
				}
			}
			else if (glossType == 15) {
				FeatureSetGloss gg = (FeatureSetGloss) dg.gloss;
				if (gg.isSuggestion()) {
					bofa = gg.getBOFA();
					pos = gg.getPOS();
				} else {
					return false;
				}
			} else if (glossType == 17) {
				// rule glosses are skipped
				dg = dg.next;
				continue;
			} else {
				bofa = 1;
			}
			
			
			if (qfr.posAnalyzer.canContinueWithPos(pos, qto.bofaPos, qto.bofaLevel, word)) {
				if (extraRanking) {
					rankBonus = -1;
					if (bofa == 1) {
						if (glossType == 1) {
							MidGloss mgg = (MidGloss) dg.gloss;
							IntegerGloss ig = (IntegerGloss) mgg.getGloss(18);
							if (ig != null)
								rankBonus = ig.weight;
						}
						else if (glossType == 18) {
							IntegerGloss g = (IntegerGloss) dg.gloss;
							rankBonus = g.weight;
						}
					}

					if (rankBonus == -1) {
						rankBonus = ((getScaleFactor() -1) < 0) ? 0 : (getScaleFactor() - 1);
					} 
				}
				
				// qto.end is the set of BOFA bits that may end a word in the current mode: 1 for a
				// normal or white-space end, 8 after a compound loop.
				if (0 != (bofa & qto.end)) {
					// qto.adopLen should be target.length(except whiteSpace)
					// word.length is updated (actualWordLen)
					// (end of whiteSpace = 1, end of matching word = 2, head of successor =4, prefix addition=8)

						int missingLen = qto.adopLen - word.length;
						// Make sure the suggestion is not already processed.
						// During whitespace tokenization, can come here more than once for certain words.
						if (!processed) {
							if (missingLen == 0) {
								processed = true;
								process(word, qto.cost + rankBonus, qfr.bofaCase, qfr.originalCase, qfr.bofaLevel != 0, 
										dg.gloss);
							}
							if (missingLen > 0 && this.doExtraSuffix)	{
								// trailing characters will be omitted
								int	cost = qto.cost + missingLen * remInc + (missingLen-1) * ext2Inc + rankBonus;
								if (!processed && canContinue(qto.editDistance + missingLen, word.length, cost)) {
									processed = true;
									process(word, cost, qfr.bofaCase, qfr.originalCase, qfr.bofaLevel != 0, dg.gloss);
								}
							}
						}
					// end if word ending
					// what is the next level (whiteSpace) cost.
					if (!doNoWS  &&  missingLen > 0  &&  (0 != (bofa & 1))) {
						int		level = qto.level;
						boolean 	punct = false;
						// One punctuation mark before a space is stepped over, so that the split
						// starts after the mark.
						if ((qto.target.string[qto.level] == '.'
							|| qto.target.string[qto.level] == ','
							|| qto.target.string[qto.level] == '!'
							|| qto.target.string[qto.level] == '?'
							|| qto.target.string[qto.level] == ':'
							|| qto.target.string[qto.level] == ';')
							&& qto.level < qto.target.length-1)
						{	level += 1;
							punct = true;
						}
						// Reads the target at level even when missingLen is positive but nothing
						// remains, so this relies on level being less than target.length here.
						if (qto.target.string[level] == ' ') {
							// Ideally, intra es. ad-hoc case won't come here.
							if (this.whiteSpaceTokenization) {
								CharacterBuffer tempWord = characterBufferPool.newBuffer(word);
								if (tempWord != null) {
									int savedTitleCase = letterToTitleCase;
									if (punct && (qto.originalCase != null) && qto.originalCase.isCrazyCase()) {
										letterToTitleCase = tempWord.length + 1;
									}
									tempWord.add(' ');							// simulate intra es. whitespace
									prepMatch(qfr, qto);
									qfr.target = qto.target;
									qfr.cost = qfr.cost + rankBonus;
									if (strictMWU && qfr.editDistance != 0) {
										qfr.editDistance = this.actualTolerance;
									}
									if (this.extraRanking) {
										qfr.cost += insInc;
									}
									Node firstNodeT = this.iDict.getNet().first();
		
									enumWords(firstNodeT, tempWord, qfr);
									letterToTitleCase = savedTitleCase;
									if (firstNodeT != null) {
										firstNodeT.dispose();
									}
									characterBufferPool.releaseBuffer(tempWord);
									doNoWS = true;		
								}
							
							}
						} else if (qto.editDistance == 0) {
							qfr.cost = qto.cost + whtInc + qto.extraCost + rankBonus;
							if (canContinue(qto.editDistance + 1, word.length, qfr.cost)) {
								CharacterBuffer tempWord = characterBufferPool.newBuffer(word);
								if (tempWord != null) {
									if (level != qto.level)
										tempWord.add(qto.target.string[qto.level]);		// simulate '.'
									int savedTitleCase = letterToTitleCase;
									if (punct && (qto.originalCase != null) && qto.originalCase.isCrazyCase()) {
										letterToTitleCase = tempWord.length + 1;
									}
									tempWord.add(' ');							// simulate intra es. whitespace
									prepWhiteSpace(qfr, qto);
									qfr.level = level;
									// Setting editDistance to the limit allows this one extra edit
									// past the tolerance, but then stops any further edit in the
									// next word.
									qfr.editDistance = this.actualTolerance;// hack to allow self-violation
									Node firstNodeF = this.iDict.getNet().first();
									enumWords(firstNodeF, tempWord, qfr);
									letterToTitleCase = savedTitleCase;
									if (firstNodeF != null) {
										firstNodeF.dispose();
									}
									characterBufferPool.releaseBuffer(tempWord);
									doNoWS = true;		// done.
								}
							}
						}
					} // if we must add a whiteSpace
				}
				// only look ahead if searching for a compound.
				if (this.doCompoundLooping &&  word.length < qto.adopLen &&
						(((0 != qto.bofaLevel) &&  0 != (bofa & 4)) ||
								((0 == qto.bofaLevel) && 0 != (bofa & 2)))) {
					// we have satisfied the current conjunct/disjunct, now we start a new one
					prepLoop(qfr, qto);
					// The first segment's POS is kept for the whole compound, and bofaLevel counts
					// the segments joined so far.
					qfr.bofaPos = qto.bofaLevel != 0 ? qto.bofaPos : pos;
					qfr.bofaLevel = qto.bofaLevel + 1;
					qfr.cost = qto.cost + (qto.editDistance == 0 ? 0 : bofaInc);
					if (canContinue(qfr.editDistance, word.length, qfr.cost)) {
						CharacterBuffer tempWord = characterBufferPool.newBuffer(word);
						if (tempWord != null) {
								Node firstNode = this.iDict.getNet().first();
								enumWords(firstNode, tempWord, qfr);
								if (firstNode != null) {
									firstNode.dispose();
								}
							characterBufferPool.releaseBuffer(tempWord);
						}
					}
				}
			}
	        dg = dg.next;
		}
		return false;
	}

	/**
	 * Process subpaths. For non compound search spaces it is done for initial depth. And it is done again if it is a compound
	 * search. We can't decide before we arrive at the current node if are really going to continue only if we are going to find
	 * a valid compound.
	 *
	 * @param word The word we formed so far.
	 * @param cost Cost of formed word.
	 * @param bofCase Case gloss.
	 * @param originalCase The suggestion Case Gloss.
	 * @param isCompound true if we are processing a compound word.
	 */
	private void process (CharacterBuffer word, int cost, CaseGloss bofCase, CaseGloss originalCase, boolean isCompound, Gloss g) throws DLTException  {


		int ruleCost = 0;
		int caseMethod = this.caseHandlingMethod;
		// The base segmentation flags are fixed. 0x800 is added only when the word starts a
		// sentence and only when a case gloss is present.
		int validSegmentationMethod = 0x10040201;
		if (bofCase != null) {
			if (firstWordOfSentence)
				validSegmentationMethod |= 0x800;
							
			//caseMethod adhere to potential user override.
			
			if (this.spellerValidator != null) {
				caseMethod = this.spellerValidator.getCaseHandlingMethod();
			}

			// check the most appropriate case of the suggestion cased as words from Dictionary.
			CaseGloss cg = bofCase.chooseCompatibleCase(caseMethod, originalCase, validSegmentationMethod);
			if (cg != originalCase)
				ruleCost += this.caseInc;
			word = word.applyCase(cg);
		}
		else if (originalCase != null) {
			word = word.applyCase(originalCase);
		}
		if(!allowExactMatch && word.equals(this.sgSet.target)) {
			return;
		}
		// Check for a double letter at the beginning
		if ((word.length > 2) && (this.sgSet.target.length > 2) &&
				(sgSet.target.string[0] != word.string[0]) &&
				((sgSet.target.string[1] != word.string[0]) || (sgSet.target.string[0] != word.string[1]))) {
			ruleCost += this.ext1Inc;
		} 
		// Check for a double letter at the end
		if (word.length > 3 &&
				(this.sgSet.target.length > 3) &&
				(sgSet.target.string[sgSet.target.length - 1] != word.string[word.length - 1]) &&
				((sgSet.target.string[sgSet.target.length - 1] != word.string[word.length - 2]) ||
						(sgSet.target.string[sgSet.target.length - 2] != word.string[word.length - 1]))) {
			ruleCost += this.ext1Inc;
		}
		cost = cost + ruleCost;
		if (isCompound) {
			// Compound suggestions are added only when the validator accepts them. This needs
			// spellerValidator to be set whenever compounds are built.
			if (this.spellerValidator.isValidSuggestion(word.toString())) {	
				this.sgSet.add(word.toString(), cost);
			} 
		}
		else {
			// Apply the case which might be different from the original case
			if (letterToTitleCase != -1) {
				//Correct only if there is a suggestion
				word = word.toCrazyCase(letterToTitleCase);
			}
			this.sgSet.add(word.toString(), cost);
		}
	}

	/**
	 * Convenience method for uppercase/lowercase difference
	 * returns whether the first char. of either String is the only uppercase char.
	 */
	private int checkCapital(String a, String b) {
		if(a.length() != b.length())
			return 0;
		// any differences after the first char?
		if(a.regionMatches(1, b, 1, b.length() - 1)) {
			char ha = a.charAt(0);
			char hb = b.charAt(0);
			if(ha == hb) return 0;
			if(ha == Character.toUpperCase(hb)) {
				// hb is new and a is capitalized
				return 1;
			}
			if(hb == Character.toUpperCase(ha)) {
				// hb is a capitalized variant of a
				// a is old
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Return suggestion list only for replies of decending order of cost. The set is partitioned on cost and the subset which
	 * is below the cost is returned to the client.
	 */
	private String[] retResult () {

		boolean target_lcase_nonNumerical;
		
		int best = -1;
		
		String[]		result = new String[replySize];
		int[] newCosts = new int[replySize];
		

		if (sgSet.count == 0)
			return null;

		// Assumes the target is not empty.
		target_lcase_nonNumerical = Character.isLowerCase(sgSet.target.string[0]);

		
		int k = 0;
		// Repeated selection sort: each pass takes the cheapest remaining suggestion. With <=, a
		// tie goes to the later index.
		while (k < result.length) {
			int tmp = Integer.MAX_VALUE;
			for (int x = 0; x < sgSet.count; x++) {
				if ((sgSet.sgsSet[x] != null) && (sgSet.sgsCost[x] <= tmp)) {
					tmp = sgSet.sgsCost[x];
					best = x;
				}
			}

			if (tmp == Integer.MAX_VALUE)
				break;
			result[k] = sgSet.sgsSet[best];
			newCosts[k] = sgSet.sgsCost[best];
			sgSet.sgsSet[best] = null;

			// Prefer lowercase variants over capitalized ones if the user word is not capitalized.
			if (target_lcase_nonNumerical) {
				int i = 0;
				for (; i < k; i++) {
					if (result[i] == null)
						continue;
					int hwhich = checkCapital(result[k], result[i]);
					// Uppercase is worse.
					if ((hwhich == 1) && (newCosts[k] >= newCosts[i]))
						break; // should be compatible with descending cost stuff
					if (hwhich == 2  &&	newCosts[k] <= newCosts[i]) {
						result[i] = result[k];
						newCosts[i] = newCosts[k];
						break;	// OK, replacing later duplicate
					}
				}
				k += (i == k) ? 1 : 0;
			} else {
				k += 1;
			}
		}
		// The list is cut at the first gap between neighbouring costs that is larger than
		// deltaCost.
		if (this.deltaCost != 0) {
			for (int i = 0; i < k-1; i++) {
				if ((newCosts[i+1] - newCosts[i]) > this.deltaCost) {
					String[] newResult = new String[i+1];
					System.arraycopy(result, 0, newResult, 0, newResult.length);
					return newResult;
				}
			}
		}
		if (k < result.length) {
			String[] newResult = new String[k];
			System.arraycopy(result, 0, newResult, 0, newResult.length);
			return newResult;
		}
		return result;
	}

	/* static methods to support adding cost aids. */
	static int aidSkipDec(int AID) { return AID != 0 ? AID-1 : AID; }
	static final int aidSkipInc(int AID) { return AID == 0 ? AID+1 : AID; }
	private void prepRemoval(AppmWalkerOptions qfr, AppmWalkerOptions qto) {
		qfr.adopLen = qto.adopLen - 1;
		qfr.editDistance = qto.editDistance + 1;
		qfr.level = qto.level + 1;
		qfr.skipRemoval = aidSkipDec(qto.skipRemoval);
		qfr.skipInsertion = aidSkipInc(qto.skipInsertion);
		qfr.skipSubstitution = aidSkipInc(qto.skipSubstitution);
		qfr.skipTransposition = aidSkipInc(qto.skipTransposition);
		qfr.skipRules = aidSkipDec(qto.skipRules);
		qfr.extraCost = ext2Inc;
	} // prepRemoval

	private void prepTransposition(AppmWalkerOptions qfr, AppmWalkerOptions qto) {
		qfr.adopLen = qto.adopLen;
		qfr.editDistance = qto.editDistance;
		qfr.level = qto.level + 1;
		qfr.skipRemoval = aidSkipDec(qto.skipRemoval);
		qfr.skipInsertion = aidSkipDec(qto.skipInsertion);
		qfr.skipSubstitution = aidSkipDec(qto.skipSubstitution);
		qfr.skipTransposition = aidSkipInc(qto.skipTransposition);
		qfr.skipRules = aidSkipDec(qto.skipRules);
		qfr.extraCost = ext2Inc;
		// The caller has no substitution cost for this case, so subtracting subInc here only nets
		// out a substitution charge already present in qto.cost. Transposition keeps editDistance
		// unchanged, so the swap of two letters counts once.
		qfr.cost = qto.cost - subInc + trnInc;
	} // prepTransposition

	private void prepSubstitution(AppmWalkerOptions qfr, AppmWalkerOptions qto) {
		qfr.adopLen = qto.adopLen;
		qfr.editDistance = qto.editDistance + 1;
		qfr.level = qto.level + 1;
		qfr.skipRemoval = aidSkipDec(qto.skipRemoval);
		qfr.skipInsertion = aidSkipInc(qto.skipInsertion);
		qfr.skipSubstitution = aidSkipDec(qto.skipSubstitution);
		qfr.skipTransposition = aidSkipDec(qto.skipTransposition);
		qfr.skipRules = aidSkipDec(qto.skipRules);
		qfr.extraCost = ext2Inc;
	} // prepSubstitution

	private void prepInsertion (AppmWalkerOptions qfr, AppmWalkerOptions qto) {
		qfr.adopLen = qto.adopLen + 1;
		qfr.editDistance = qto.editDistance + 1;
		qfr.level = qto.level;
		qfr.skipRemoval = aidSkipInc(qto.skipRemoval);
		qfr.skipInsertion = aidSkipDec(qto.skipInsertion);
		qfr.skipSubstitution = aidSkipDec(qto.skipSubstitution);
		qfr.skipTransposition = aidSkipInc(qto.skipTransposition);
		qfr.skipRules = aidSkipDec(qto.skipRules);
		qfr.extraCost = ext2Inc;
	} // prepInsertion

	private void prepMatch(AppmWalkerOptions qfr, AppmWalkerOptions qto) {
		qfr.adopLen = qto.adopLen;
		qfr.bofaLevel = qto.bofaLevel;
		qfr.editDistance = qto.editDistance;
		qfr.level = qto.level + 1;
		qfr.skipRemoval = aidSkipDec(qto.skipRemoval);
		qfr.skipInsertion = aidSkipDec(qto.skipInsertion);
		qfr.skipSubstitution = aidSkipDec(qto.skipSubstitution);
		qfr.skipTransposition = aidSkipInc(qto.skipTransposition);
		qfr.skipRules = aidSkipDec(qto.skipRules);
		// After an exact match the carried extra cost is cleared, unless rule skipping is still
		// active. In that case it is kept, so a penalty started by a rule lasts through the
		// skipped span.
		qfr.extraCost = qto.skipRules == 0 ? 0 : qto.extraCost;		// a bit of fuzzy logic
		qfr.cost = qto.cost;
	} // prepMatch

	private void prepWhiteSpace (AppmWalkerOptions qfr, AppmWalkerOptions qto) {
		qfr.target = qto.target;
		qfr.bofaLevel = qto.bofaLevel;
		qfr.end		= 1;
		qfr.adopLen = qto.adopLen + 1;
		qfr.editDistance = qto.editDistance + 1;
		qfr.level = qto.level;
		qfr.skipRemoval = aidSkipDec(qto.skipRemoval);
		qfr.skipInsertion = aidSkipDec(qto.skipInsertion);
		qfr.skipSubstitution = aidSkipDec(qto.skipSubstitution);
		qfr.skipTransposition = aidSkipInc(qto.skipTransposition);
		qfr.skipRules = aidSkipDec(qto.skipRules);

		// A white-space split charges both the extra increment and a removal increment on the next
		// step, so splitting costs more than a single plain edit.
		qfr.extraCost = ext2Inc + remInc;
	} // prepWhiteSpace

	/**
	 * Starts a new compound segment from the current state without charging an edit: every counter
	 * and skip value is carried over unchanged, and end is set to 8 so that only glosses with the
	 * prefix-addition bit (8) can end the word.
	 */
	private void prepLoop(AppmWalkerOptions qfr, AppmWalkerOptions qto) {
		qfr.target = qto.target;
		qfr.end = 8;
		qfr.adopLen = qto.adopLen;
		qfr.editDistance = qto.editDistance;
		qfr.level = qto.level;
		qfr.skipRemoval = qto.skipRemoval;
		qfr.skipInsertion = qto.skipInsertion;
		qfr.skipSubstitution = qto.skipSubstitution;
		qfr.skipTransposition = qto.skipTransposition;
		qfr.skipRules = qto.skipRules;
		qfr.cost = qto.cost;
		qfr.extraCost = qto.extraCost;
	} // prepLoop

	private void prepRule (AppmWalkerOptions qfr, AppmWalkerOptions qto, int replalen) {
		qfr.editDistance = qto.editDistance + 1;
		// Moves the target position back by however much the target has grown or shrunk beyond
		// adopLen, so that level points at the start of the part the rule replaced. Example:
		// target length 7, adopLen 6, level 4 gives level 3.
		qfr.level = qto.level - (qto.target.length - qto.adopLen);	// corresponding reset of target position
		// do we skip for the complete fst?
		qfr.skipRemoval = qto.skipRemoval + replalen;
		qfr.skipInsertion = qto.skipInsertion + replalen;
		qfr.skipSubstitution = qto.skipSubstitution + replalen;
		qfr.skipTransposition = qto.skipTransposition + replalen;
		qfr.skipRules = qto.skipRules + replalen;
		qfr.extraCost = ext2Inc;
	} // prepRule

	/**
	 * Verify that the suggestion presented to the user are correct.
	 */
	void verifyIsSuggestion (String[] suggestions, int replySize, Dictionary d) {
		for (int k = 0; k < replySize; k++) {
			if ((suggestions[k] != null) && !checkIsSuggestion(suggestions[k], d)) {
				suggestions[k] = null;
			}
		}
	} // verifyIsSuggestion

	/**
	 * Return whether the suggestion presented to the user is correct.
	 */
	private boolean checkIsSuggestion(String s, Dictionary d) {
		GlossCollection g = d.get(s);
		if (g == null)		// not in dict; we do not verify obj
			return true;
		for (GlossListElement e = g.getFirst(); e != null; e = e.next) {
			Gloss x = e.gloss;
			int glossType = x.getType();
			if (glossType == 1) {
				MidGloss y = (MidGloss) x;
				FeatureSetGloss sg = y.getFeatureGloss();
				if (sg != null) {
					if (!sg.isSuggestion())
						return false;
				}
			} else if (glossType == 15) {
				FeatureSetGloss z = (FeatureSetGloss) x;
				if (!z.isSuggestion())
					return false;
			}
		}
		return true;
	} // checkIsSuggestion

	/**
	 * Gather suggestions for TARGET words.
	 */
	public String[] gather (String target, Dictionary[] dicts, Dictionary rules, int replySize, boolean doReplacementRules) throws DLTException {

		this.sgSet = new SuggestionSet(replySize, new CharacterBuffer(target));

		this.replySize = replySize;

		boolean didLoad = false;

		for (int currentDict = 0; currentDict < dicts.length; currentDict++) {
			this.iDict = dicts[currentDict];

			if (this.iDict == null)
				continue;

			// didLoad is never set, so every non-null dictionary runs the full walk.
			if (didLoad) {
				String[] langs = this.iDict.getLanguages();
				String lg = "";
				for (int j = 0; j < langs.length; j++)
					lg += langs[j] + " ";
				this.sgSet.add(lg + this.iDict.getSummary().getVersionStr(), 0);
			}
			else {
				AppmWalkerOptions qfr = (AppmWalkerOptions) this.optionsPool.evoke();

				this.rDict = doReplacementRules ? ((rules != null) ? rules : iDict) : null;

				if (this.iDict.getSummary().isLowerCase()) {
					qfr.originalCase = new CaseGloss(target);
					// Mixed-case targets are searched in lowercase, and the stored CaseGloss
					// restores the case of each suggestion.
					if (!qfr.originalCase.isLowerCase()) {
						qfr.target = new CharacterBuffer(target.toLowerCase());
					}
					else {
						qfr.target = new CharacterBuffer(target);
					}
				}
				else {
					qfr.originalCase = null;
					qfr.target = new CharacterBuffer(target);
				}

				if (qfr.target.string == null){
					return null;
				}
				qfr.end = 1;
				qfr.adopLen = target.length();
				qfr.editDistance = 0;
				qfr.level = 0;
				qfr.skipRemoval = 0;
				qfr.skipTransposition = 0;
				qfr.skipRules = 0;
				qfr.extraCost = 0;
				qfr.cost = 0;
				qfr.bofaLevel = 0;
				qfr.bofaPos = 0;
				qfr.bofaCase = null;
				this.assignIncrements();
				this.assignOperations(qfr);
				// The tolerance depends on the original target length, not on the length after any
				// rule.
				this.actualTolerance = this.getTolerance(target.length());

				/* If a validator has already been set, then use it */
				if (this.spellerValidator == null)
					setPosAnalyzer(qfr, dicts);

				if (this.spellerValidator != null) {
					((SuggestionValidator)this.spellerValidator).open();
				}
				CharacterBuffer word = characterBufferPool.newBuffer();
				word.clear();
				Node firstNode = this.iDict.getNet().first();
				enumWords(firstNode, word, qfr);
				if (firstNode != null) {
					firstNode.dispose();
				}
				optionsPool.reclaim(qfr.id);
				characterBufferPool.releaseBuffer(word);

				if (this.spellerValidator != null) {
					((SuggestionValidator)this.spellerValidator).close();
				}
			}
		}
		// Every dictionary can veto a suggestion that it marks as not to be suggested.
		if (!didLoad) {
			for (int k=0; k < dicts.length; k++) {
				if (dicts[k] != null) {
				verifyIsSuggestion(this.sgSet.sgsSet, this.sgSet.count, dicts[k]);
				}
			}
		}
		return retResult();
	}

	protected void setPosAnalyzer(AppmWalkerOptions options, Dictionary[] dicts) throws DLTException {
		options.posAnalyzer = POS_ANALYZER;
		spellerValidator=null;
		// Each language branch below returns at the first match. German and Dutch make compound
		// joints cost as much as a white-space split.
		caseHandlingMethod=  67372551;
		String[] langs = iDict.getLanguages();
		for (int i = 0; i < langs.length; i++) {
			String lg = langs[i].toLowerCase();
			if (lg.startsWith("de") &&
				lg.indexOf("prereform") < 0) {
				options.posAnalyzer = DE_REFORMED_POS_ANALYZER;
				bofaInc = whtInc;
				spellerValidator = new SuggestionValidator(dicts, lg);
				break;
			}
			if (lg.startsWith("en")) {
				options.posAnalyzer = LOOSE_POS_ANALYZER;
				spellerValidator = new SuggestionValidator(dicts, lg);
				this.doCompoundLooping = true;

				break;
			}
			if (lg.startsWith("sv")) {
				options.posAnalyzer = HYPHEN_APOSTROPHE_POS_ANALYZER;
				break;
			}
			if (lg.startsWith("nl")) {

				options.posAnalyzer = DE_REFORMED_POS_ANALYZER;
				bofaInc = whtInc;

				break;
			}
			if (lg.startsWith("es")) {
				options.posAnalyzer = ES_POS_ANALYZER;
				break;
			}
			if (lg.startsWith("ar")) {
				options.posAnalyzer = SIMPLE_POS_ANALYZER;
				this.doCompoundLooping = true;
				spellerValidator = new SuggestionValidator(dicts, lg);
				break;
			}
		}
	}

}
