package com.ibm.dltj.parser;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;

/**
 * Lowest-level interface for a parsing stream. This level is never instantiated directly, 
 * but is re-used by all other parsing streams.
 */

public interface BasicParsingStream extends ParsingStreamConstants {

	/**
	 * A shared notice string that every parsing stream interface inherits.
	 */
	static final String COPYRIGHT = "\n\n" + "(C) Copyright Sample Works 2003, 2009."
			+ "\n\n";

	/**
	 * create a token
	 * 
	 * @param start character position of token start
	 * @param end character position of token after end
	 * @param probability probability that this token is the one intended by the user
	 * @param gloss gloss for this token, or null if empty
	 */
	void createStd(int start, int end, int probability, GlossCollection gloss);

	
	/**
	 * Close the group with given id.
	 * 
	 * @param group
	 *            group to close;
	 */
	void closeGroup(int group);

	/**
	 * create a breakpoint.
	 * 
	 * @param start
	 *            character position of token start
	 * @param end
	 *            character position of token after end
	 * @param probability
	 *            probability that this token is the one intended by the user
	 */
	void createBreakpoint(int start, int end, int probability);

	/**
	 * create a punctuation token.
	 * 
	 * @param start
	 *            character position of token start
	 * @param end
	 *            character position of token after end
	 * @param probability
	 *            probability that this token is the one intended by the user
	 * @param type
	 *            type of punctuation this token represents
	 */
	void createPunctuation(int start, int end, int probability, int type);

	
	
	/**
	 * close this stream. Any further attempts to write to this stream will result in an error.
	 */
	void close();

	/**
	 * start a group
	 * 
	 * @param start
	 *            character position of token start
	 * @param end
	 *            character position of token after end
	 * @param probability
	 *            probability that this token is the one intended by the user
	 * @return the ID of the group.
	 */
	int startGroup(int start, int end, int probability);

	/**
	 * reset this stream and prepare for a new sequence.
	 * 
	 * @param lex
	 *            lexical analyzer attached to this stream;
	 */
	void reset(UniLexAnalyzer lex);

	/**
	 * Fork a new parsing stream.
	 * 
	 */
	void fork();

	/**
	 * Repeat all token creation operations since the last fork (or reset), and
	 * perform them on this stream.
	 * 
	 */
	void addToFork();

	/**
	 * Perform the token creation operations associated with the given route and
	 * merge them into this stream.
	 * 
	 * @param entry
	 *            route to merge;
	 */
	void mergeRoutes(int entry);

	
}
