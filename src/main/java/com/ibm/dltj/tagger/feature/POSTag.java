package com.ibm.dltj.tagger.feature;

/**
 * Interface for a part-of-speech (POS) tag.
 * 
 */
public interface POSTag extends Tag {

    /** The COPYRIGHT statement. */
    public static final String COPYRIGHT = "\n" +
    "\n" +
    "(C) Copyright Acme Software 2003, 2009.\n" +
    "\n";
    
	
	/**
	 * True if this tag's bit mask has the given bit set.
	 */
	public boolean matches(int bit);
}
