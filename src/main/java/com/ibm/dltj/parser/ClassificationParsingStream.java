package com.ibm.dltj.parser;

import com.ibm.dltj.classificationcodeslist.WordClasses;

/**
 * Interface for a parsing stream that creates classification-based tokens.
 */

public interface ClassificationParsingStream extends BasicParsingStream {

	/**
	 * A shared notice string for this interface.
	 */
	static final String COPYRIGHT = "\n\n" + "(C) Copyright Sample Works 2003, 2009."
			+ "\n\n";

	/**
	 * create an unknown token
	 * 
	 * @param start character position of token start
	 * @param end character position of token after end
	 * @param probability probability that this token is the one intended by the user
	 * @param alternate alternate meaning of the token. Referes to bits in the WordClasses string.
	 */
	void createUnknown(int start, int end, int probability, WordClasses alternate);
}
