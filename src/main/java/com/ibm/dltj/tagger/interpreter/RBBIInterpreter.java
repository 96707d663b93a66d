package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.Tag;

/**
 * Glossary Interpreter which is used to convert RBBI categories to tags in the
 * segmentation rules.
 * <p>
 * This interpreter is created to convert an RBBI category to a linguistically
 * useful "tag" for use in writing rules.
 * 
 * 
 */
public interface RBBIInterpreter {
	/** Copyright notice. */
	final static String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";

	/**
	 * Convert the RBBI category to a linguistically useful Tag.
	 * 
	 * @param token
	 *            the token being interpreted.
	 * @param tagcode
	 *            the tag code to interpret to a tag
	 * @result the token's tag
	 */
	public Tag toTag(String token, int tagcode);

}
