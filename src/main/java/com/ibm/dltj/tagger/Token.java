package com.ibm.dltj.tagger;

/**
 * A token provides access to an original gloss and its tag(s), if available.
 * 
 */
public interface Token<G, T> {
    
    /** The COPYRIGHT statement. */
    public static final String COPYRIGHT = "\n" +
    "\n" +
    "(C) Copyright Acme Software 2003, 2009.\n" +
    "\n";
    
    /**
     * Offset in the tagged text where this token starts, as given to Tagger.setAnnotation.
     */
    int getBeginIndex();
    
    /**
     * Offset in the tagged text where this token ends, as given to Tagger.setAnnotation.
     */
    int getEndIndex();
    
    /**
     * Get a token's gloss, i.e. the (possibly intermediate) result of a tokenization process.
     * 
     * @return The gloss of this token.
     */
    // NOTE: The term gloss is a very general term an should always suite.
    //       It could be a word, a stem, a chunk, a pattern, etc.
    G getGloss();
    
    /**
     * Get a token's tag. If there is a (ambiguous) tag associated with this token, the tag will be
     * returned.
     * 
     * @return The tag or null if no associated tag exists.
     */
    T getTag();

}
