package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;

/**
 * Matcher in which every edit costs the same and the supplied tolerance is used as given.
 */
class AggregateMatcher extends ApproximateMatcher {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Lexical Co. 2003, 2009.\n\n";
	}

	public AggregateMatcher( CharacterBufferPool cPool , Pool optionsPool, Pool matchBufferPool ) {
		super( cPool , optionsPool, matchBufferPool);
	}

	/**
	 * Makes the edit increments equal to 35; rules cost nothing,
	 * extensions and case changes cost 10
	 *
	 */
	public void assignIncrements() {
		// With each edit at 35, a tolerance of 70 allows two edits, or one edit plus three 10-cost
		// extensions or case changes.
		whtInc = 35;
		insInc = 35;
		trnInc = 35;
		subInc = 35;
		remInc = 35;
		rulInc = 0;
		ext1Inc = 10;
		ext2Inc = 10;
		caseInc = 10;
	}
	/**
	 * Makes all operations allowed.
	 *
	 */
	public void assignOperations( AppmWalkerOptions actualOptions ) throws DLTException {
		actualOptions.skipInsertion = 0;
		actualOptions.skipSubstitution = 0;
		actualOptions.skipRemoval = 0;
		actualOptions.skipTransposition = 0;
		actualOptions.skipRules = 0;
	}
	
	/**
	 * Makes no corrections to the supplied tolerance
	 * @param tolerance - supplied tolerance
	 * @return tolerance - equal to the supplied tolerance
	 */
	public int getTolerance(int tolerance){
		return tolerance;
	}

}
