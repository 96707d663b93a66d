package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.Tag;

/**
 * Punctuation character interpreter which is used to disambiguate punctuation
 * characters.
 */
public interface PunctuationInterpreter {
	/** Copyright notice. */
	final static String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";

	/**
	 * Convert a glossary entry to a linguistically useful Tag.
	 * 
	 * @param token
	 *            the token being interpreted.
	 * @result the token's tag
	 */
	public Tag toTag(String token);
}
