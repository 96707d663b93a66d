package com.ibm.dltj.parser;

/**
 * Constants for a parsing stream.
 */

public interface ParsingStreamConstants {

	/**
	 * A shared notice string for this interface.
	 */
	static final String COPYRIGHT = "\n\n" + "(C) Copyright Sample Works 2003, 2009."
			+ "\n\n";

	/**
	 * The value for "probability" that indicates that the token is (probably)
	 * intended by the user.
	 */
	public static final int DLT_PROBABILITY_1 = 0xFFFF;

	/**
	 * The value for "probability" that indicates that the probability of this
	 * token being in the result is less than 50%.
	 */
	public static final int DLT_PROBABILITY_0_49 = 0x7FFE;

	/**
	 * The value for "probability" that indicates that the probability of this
	 * token being in the result is greater than 50%.
	 * 
	 * Note that this should be larger than DLT_PROBABILITY_0_49.
	 */
	public static final int DLT_PROBABILITY_0_51 = 0x8000;

	/**
	 * The value for "probability" 0.
	 */
	public static final int DLT_PROBABILITY_0 = 0;

	/**
	 * paragraph breakpoint
	 */
	public static final int BREAKPOINT_PARAGRAPH = 1;

	/**
	 * sentence breakpoint
	 */
	public static final int BREAKPOINT_SENTENCE = 2;

	/**
	 * A grouping (also referred to as a parental relationship between tokens in
	 * a sequence. A Compound type indicates an inordinately long word comprised
	 * (in some languages) of a sequence of words which would otherwise be
	 * separated by spaces.
	 */

	public static final int GROUP_COMPOUND = 1;

	/**
	 * a grouping (also referred to as a parental relationship between tokens in
	 * a sequence.
	 * 
	 * A Sentence grouping contains words composing a single sentence.
	 */
	public static final int GROUP_SENTENCE = 2;

	/**
	 * a grouping (also referred to as a parental relationship between tokens in
	 * a sequence.
	 * 
	 * A Paragraph grouping contains words composing a sentences belonging to a
	 * paragraph.
	 */
	public static final int GROUP_PARAGRAPH = 3;

	/**
	 * A grouping (also referred to as a parental relationship between tokens in
	 * a sequence. A Hyphenated Compound type indicates a compound whose parts
	 * are joined by hyphens.
	 */
	public static final int GROUP_HYPHENATED_COMPOUND = 4;

}
