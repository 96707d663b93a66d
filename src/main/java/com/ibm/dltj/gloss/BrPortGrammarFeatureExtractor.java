/*
 * Sets the inherited GrammarFeatureExtractor offset fields to fixed values in its constructor and
 * adds no behaviour of its own.
 */
package com.ibm.dltj.gloss;

public class BrPortGrammarFeatureExtractor
		extends GrammarFeatureExtractor
{
    public BrPortGrammarFeatureExtractor (){
        OFF_PROPER_NOUN = 1;
        OFF_PREFIX = 0;
        
        OFF_FIRST_P = 16;
        OFF_SECOND_P = 15;
        OFF_THIRD_P = 14;      
        
        OFF_DEMONSTRATIVE = 2;
        OFF_POSSESSIVE = 5;
        OFF_REFLEXIVE = 4;
	}
    
    static String getCopyright () {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}
}
