package com.ibm.dltj.tagger.interpreter;

/**
 * Enumeration for creating language-specific RBBI interpreters.
 */
public enum RBBIInterpreterType {
	
	/**
	 * SIMPLIFIED is declared but rejected by RBBIInterpreterFactory.
	 */
	AR, DA, DE, ES, FR, IT, NL, PENN, PT, SIMPLIFIED;
	
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
	}
}
