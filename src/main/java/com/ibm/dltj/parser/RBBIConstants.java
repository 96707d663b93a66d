package com.ibm.dltj.parser;

/**
 * Constants for tokenizer/ rbbi integration.  This is for internal use only.
 */
public abstract class RBBIConstants extends RBBICategory{
	/**
	 * Every class in this package carries the same notice string; this class adds nothing else to
	 * RBBICategory.
	 */
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Sample Works 2003, 2009." + "\n\n";
	}

    
	
			
}
