package com.ibm.dltj.parser;

/**
 * ParsingStream is an <code>interface</code> that outlines the methods
 * required when processing text with the LexAnalyzer. In effect, the ParsingStream
 * is the mechanism that allows the user of the LexAnalyzer to specify the sort of
 * information it is interested in receiving from the LexAnalyzer.
 */

public interface ParsingStream extends BasicParsingStream {
	/**
	 * A shared notice string for this interface.
	 */
	static final String COPYRIGHT = "\n\n" + "(C) Copyright Sample Works 2003, 2009."
			+ "\n\n";

	/**
	 * Create a new unknown token
	 * 
	 * @param start
	 *            character position of token start
	 * @param end
	 *            character position of token after end
	 * @param probability
	 *            probability that this token is the one intended by the user
	 * @param pos
	 *            part of speech of this token.
	 */
	void createUnknown(int start, int end, int probability, int pos);

}
