package com.ibm.dltj;

/**
 * Wrapper class to hold hyphenation information.
 */
public class HyphenationPoint {

    /**
     * copyright
     */
    static String copyright() {
        return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2009.\n\n";
    }

    /**
     * The position relative to the start of the string where the hyphen should
     * be inserted.
     */
    private final int position;

    /**
     * Its values are given by the caller and are not interpreted here.
     */
    private final int type;

    /**
     * The hyphenation string stored for the word.
     */
    private final String word;

    /**
     * The hyphenation point constructor.
     * @param position the location where the hyphenation point is found.
     * @param hyphenation the string to be used when inserted.
     */
    public HyphenationPoint(int position, int type, String hyphenation) {
        this.position = position;
        this.type = type;
        // The string is interned so equal hyphenation strings share one instance; a null value
        // throws.
        this.word = hyphenation.intern();
    }

    /**
     * The relative location for the hyphen should be inserted.
     */
    public int getPosition() {
        return this.position;
    }

    /**
     * Returns the type of hyphenation suggested at this point.
     */
    public int getType() {
        return this.type;
    }
    
    /**
     * Returns the exact form.
     */
    public String getWord() {
        return this.word;
    }
}
// end of class HyphenationPoint
