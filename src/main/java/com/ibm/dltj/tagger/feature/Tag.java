package com.ibm.dltj.tagger.feature;

/**
 *
 * Tag interface is intended to describe different type of POS tag.
 *
 */
public interface Tag {
		/**
		 * Tag declares no methods; this constant is its only member.
		 */
		public static final String COPYRIGHT = "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
}
