package com.ibm.dltj.tagger.interpreter;

/**
 * Enumeration for creating language specific punctuation interpreters.
 */
public enum PunctuationInterpreterType {
	
	/**
	 * SIMPLIFIED is declared but rejected by PunctuationInterpreterFactory.
	 */
	AR, DA, DE, ES, FR, IT, NL, PENN, PT, SIMPLIFIED;
	
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
	}
}
