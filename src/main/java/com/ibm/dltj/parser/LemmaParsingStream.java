package com.ibm.dltj.parser;

import com.ibm.dltj.Gloss;

/**
 * Interface for a parsing stream that creates lemma tokens.
 *
 * This interface is given stems (in many languages, this is simply a lower case form), and translation information.
 */

public interface LemmaParsingStream extends ParsingStream {

	/**
	 * A shared notice string for this interface.
	 */
	static final String COPYRIGHT = "\n\n" + "(C) Copyright Sample Works 2003, 2009."
			+ "\n\n";

	/**
	 * create a string token
	 * 
	 * @param start character position of token start
	 * @param end character position of token after end
	 * @param probability probability that this token is the one intended by the user
	 * @param stem the string representation of the token
	 * @param gloss gloss for this token
	 */
	void createStd(int start, int end, int probability, String stem, Gloss gloss);
	/**
	 * end this lemma token.
	 */
	void endLemma();
}
