package com.ibm.dltj.classificationcodeslist;

import com.ibm.dltj.gloss.TokenClassGloss;

/**
 * This class provides the classification codes for a word which are contained in a int[].
 */
public class WordClasses {
    public static final String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n";
    /**
     * Stays null until setClassificationCodes is called, so every getter throws
     * NullPointerException before then.
     */
    private int [] wClasses = null;

    /**
     * Get access to the list of classification codes
     * @param clist a TokenClassGloss whose classification codes are to be retrieved 
     */
    public void setClassificationCodes(TokenClassGloss clist) {
        // The gloss hands over a copy, so later changes to the gloss do not reach this list.
        wClasses = clist.getClassesCopy();
    }
    /**
     * Get access to the first entry in the list of classification codes.
     * @return the code for the first entry in the list.
     */
    public int getRuleStatus() {
        // Throws ArrayIndexOutOfBoundsException when the gloss carries no codes.
        return wClasses[0];
    }
    /**
     * Get the length of the list of classification codes.
     * @return the length of the list of classification codes.
     */
    public int getRuleStatusLength() {
        return wClasses.length;
    }
    /**
     * Get access to the list of classification codes.
     * @return the whole list of classification codes.
     */
    public int [] getRuleStatusVec() {
        // Returns the stored array itself; changes made by the caller show in later calls.
        return wClasses;
    }

}
