package com.ibm.dltj.parser.impl;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;

/**
 * The LPI for a standard token, as created by {@link ParsingStream#createStd(int, int, int, com.ibm.dltj.GlossCollection) }.
 *
 */

public final class StdLPI extends LPI {

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n" +
            "\n";
    }

    /**
     * The value of {@link #getType()} for this subclass.
     */
    static public final int type = 0;

    /**
     * The {@link GlossCollection} associated with the standard token.
     * @see ParsingStream#createStd(int, int, int, com.ibm.dltj.GlossCollection) 
     */
    public GlossCollection glossCollection;

    /**
     * Create this LPI without initializing it.
     */
    public StdLPI() {
        // Leaves the span unchecked; only the four-argument constructor checks begin < end.
        super();
    }

    /**
     * Create this LPI and initialize it to {@code begin}, {@code end} and {@code glossCollection}.
     * @param src           ignored
     * @param begin         the start of the token
     * @param end           the end of the token
     * @param glossCollection the Gloss collection to use
     * @see ParsingStream#createStd(int, int, int, com.ibm.dltj.GlossCollection)
     */
    public StdLPI(int src, int begin, int end, GlossCollection glossCollection)
    {
        super();

        this.begin = begin;
        this.end = end;

        // Enforces begin < end; e.g. 5..5 throws, 5..6 is one char.
        if(begin>=end) throw new IllegalArgumentException(Messages.getString("lpi.end")); //$NON-NLS-1$

        // Not checked for null.
        this.glossCollection = glossCollection;
    }

    // (inherit)
    public final int getType() { return type; }

}
