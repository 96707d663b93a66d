package com.ibm.dltj.gloss;

/**
 * This terminal gloss represents the lemma of a Chinese dictionary entry.
 */
public class ZhLemmaGloss extends BasicLemmaGloss implements LemmaGenerator.ForLemma {

	/** Create a new empty ZhLemmaGloss **/
	public ZhLemmaGloss() {
		super();
	}

	/**
	 * @return the gloss type
	 */
	public int getType() {
		return 41;
	}

	/**
	 * Compare the lemma information of this gloss to that of the other gloss
	 * 
	 * @param toObject
	 *            the gloss to compare to
	 * @return <code>true</code> if this gloss contains the same lemma
	 *         information as the argument.
	 */
	public boolean equals(Object toObject) {
		// Only another ZhLemmaGloss can be equal, so a BasicLemmaGloss of another subclass with
		// the same lemma is not equal.
		return (toObject instanceof ZhLemmaGloss) && super.equals(toObject);
	}

	/**
	 * compare the lemma from this gloss and gloss in argument.
	 * 
	 * @param rhs
	 *            the right-hand side to compare
	 * @return -1, 0 or 1 as this gloss is less than, equal to or greater than the argument
	 */
	public int compareTo(Object rhs) {
		// Throws ClassCastException unless rhs is a ZhLemmaGloss.
		return super.compareTo((ZhLemmaGloss)rhs);
	}

	/**
	 * Generate a hash code for this gloss
	 * 
	 * @return the hash code
	 */
	public int hashCode() {
		// Uses the superclass hash, so it stays consistent with equals.
		return super.hashCode();
	}
}
// end of source for ZhLemmaGloss.java
