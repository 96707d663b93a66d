package com.ibm.dltj;

/**
 * A data structure to hold a language identification guess in 3-tuple <code>{LanguageID, Confidence, Score}</code>.
 * It is the entry of a result vector, destinating the result of a language identification process.
 * <p>
 * This class is specifically designed for a use with {@link java.util.Arrays#sort(Object[])}.
 * 
 * 
 */
public final class LanguageGuess implements java.lang.Comparable {

    /**
     * The language confidence of this entry
     */
    private int confidence;

    /**
     * The language identifier
     */
    private String language;

    /**
     * The language score of this entry
     */
    private long score;

    /**
     * The confidence threshold for this computation of confidence (see {@link #isConfident4Tokens(int)})
     */
    private int confThres;

    /**
     * The normalization factor
     */
    private int normFactor;

    /**
     * Trivial method to display the copyright statement
     * 
     * @return copyright text statement
     */
    static String getCopyright() {
	return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Create a {@link LanguageGuess}, a 3-tuple <code>{LanguageID, Confidence, Score}</code>. It is the entry of a
     * result vector, destinating the result of a language identification process.
     * 
     * @param language
     *            A {@link String} holding a language identifier in this {@link LanguageGuess} entry.
     * @param score
     *            An int holding the language score in this {@link LanguageGuess} entry.
     * @param confidence
     *            An int holding the language confidence in this {@link LanguageGuess} entry. The confThres and
     *            normFactor are initialized to 1.
     */
    public LanguageGuess(String language, int score, int confidence) {
	this.language = language;
	this.score = score;
	this.confidence = confidence;
	// Factors of 1 keep the normalized score equal to the raw score until the setters change them.
	this.confThres = 1;
	this.normFactor = 1;
    }

    /**
     * Retrieve the language confidence of this {@link LanguageGuess}
     * 
     * @return the language confidence, as an int
     */
    public int getConfidence() {
	return confidence;
    }

    /**
     * Set the language confidence of this {@link LanguageGuess} to the given value
     * 
     * @param confidence
     *            the language confidence to set, as an int
     */
    void setConfidence(int confidence) {
	this.confidence = confidence;
    }

    /**
     * Retrieve the language identifier of this {@link LanguageGuess}
     * 
     * @return a String containing the language identifier
     */
    public String getLanguage() {
	return language;
    }

    /**
     * Set the language identifier of this {@link LanguageGuess} to the given value
     * 
     * @param language
     *            the language identifier to set
     */
    void setLanguage(String language) {
	this.language = language;
    }

    /**
     * Retrieve the language score of this {@link LanguageGuess}
     * 
     * @return the score
     */
    public long getScore() {
	return score;
    }

    /**
     * Set the language score of this {@link LanguageGuess} to the given value
     * 
     * @param score
     *            the language score to set
     */
    void setScore(long score) {
	this.score = score;
    }

    /**
     * Retrieve the confidence threshold
     * 
     * @return the confThres
     */
    int getConfThres() {
	return confThres;
    }

    /**
     * Set the confidence threshold to the given value
     * 
     * @param confThres
     *            the confThres to set
     */
    void setConfThres(int confThres) {
	this.confThres = confThres;
    }

    /**
     * Retrieve the normalization factor
     * 
     * @return the normFactor
     */
    int getNormFactor() {
	return normFactor;
    }

    /**
     * Set the normalization factor to the given value
     * 
     * @param normFactor
     *            the normFactor to set
     */
    void setNormFactor(int normFactor) {
	this.normFactor = normFactor;
    }

    /**
     * retrieve the normalized score
     * 
     * @return normalized score
     */
    long getNormalizedScore() {
	// Worked number: a score of 40 with normFactor 3 gives 120. The product is a long, because
	// score is a long.
	return (score * normFactor);
    }

    /**
     * do we have a score that is statistically good enough to say the token belongs to the language
     * 
     * @param numTokens
     * @return whether the score is good enough
     */
    boolean isConfident4Tokens(int numTokens) {
	// With no tokens or a zero score there is nothing to judge by, and this check also keeps the
	// division below from dividing by zero.
	if ((numTokens == 0) || (score == 0)) {
	    return false;
	}
	// Average normalized score per token, compared against the threshold scaled by the same
	// factor. Example: score 40, normFactor 3, 10 tokens gives 12, which beats confThres 2 times
	// 3, which is 6.
	long confidence = (getNormalizedScore() / numTokens);
	return (confidence > confThres * normFactor);
    }

    /**
     * Compare this {@link LanguageGuess} entry with the input entry, <code>o</code> on the basis of its
     * {@link #getNormalizedScore()} value, so that higher scores sort first. Entries are only equal if both the
     * normalized scores and the languages are equal.
     * 
     * @return 1 if this score is lower, -1 if it is higher, and for equal scores the sign of the language comparison
     */
    public int compareTo(Object o) {
	// Orders by descending normalized score, score times normFactor, so Arrays.sort puts the best
	// guess first. Equal scores are ordered by language, so such ties keep a fixed order.
	return ((this.score * this.normFactor < ((LanguageGuess) o).getNormalizedScore()) ? 1
		: (this.score * this.normFactor == ((LanguageGuess) o).getNormalizedScore())
			? Integer.signum(this.language.compareTo(((LanguageGuess) o).getLanguage())) : -1);
    }
}
