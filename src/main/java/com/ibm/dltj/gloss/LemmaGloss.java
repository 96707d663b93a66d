package com.ibm.dltj.gloss;

/**
 * This terminal gloss represents a dictionary lemma (dictionary headword).
 */
public class LemmaGloss extends BasicLemmaGloss implements LemmaGenerator.ForLemma {	
	static String copyright() {
		return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
	}

	/** Create a new empty LemmaGloss **/
	public LemmaGloss() {
		super();
	}

	/**
	 * Create a new LemmaGloss whose contents are <code>value</code>
	 * 
	 * @param value
	 *            the contents for the new gloss
	 */
	public LemmaGloss(String value) {
		super(value);
	}

	/**
	 * @return the gloss type
	 */
	public int getType() {
		return 11;
	}

	/**
	 * Create a string representation of this LemmaGloss
	 * 
	 * @return the string
	 * @see Object#toString()
	 */
	public String toString() {
		return "Lemma(" + super.toString() + ")";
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
		// Requires a LemmaGloss so that other lemma-like gloss types with equal text stay unequal.
		return (toObject instanceof LemmaGloss) && super.equals(toObject);
	}

	/**
	 * compare the lemma from this gloss and gloss in argument.
	 * 
	 * @param rhs
	 *            the right-hand side to compare
	 * 
	 * @return -1 if this gloss is less than the argument; 0 if the two are
	 *         equal; or 1 if this gloss is greater than the argument.
	 */
	public int compareTo(Object rhs) {
		// Throws ClassCastException when rhs is not a LemmaGloss.
		return super.compareTo((LemmaGloss)rhs);
	}

	/**
	 * Generate a hash code for this gloss
	 * 
	 * @return the hash code
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		return super.hashCode();
	}
}
// end of source for LemmaGloss.java
