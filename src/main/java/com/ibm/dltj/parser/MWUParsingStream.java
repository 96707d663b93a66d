package com.ibm.dltj.parser;

import com.ibm.dltj.Gloss;

/**
 * Interface for a parsing stream that creates general multi-word units.
 */

public interface MWUParsingStream extends ParsingStream {

	/**
	 * A shared notice string for this interface.
	 */
	static final String COPYRIGHT = "\n\n" + "(C) Copyright Sample Works 2003, 2009."
			+ "\n\n";

	/**
	 * create an multi-word token
	 * 
	 * @param start character position of token start
	 * @param end character position of token after end
	 * @param probability probability that this token is the one intended by the user
	 * @param gloss Gloss for this token
	 */
	void createMWU(int start, int end, int probability, Gloss gloss);

}
