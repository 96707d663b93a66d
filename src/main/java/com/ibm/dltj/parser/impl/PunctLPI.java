package com.ibm.dltj.parser.impl;

/**
 * The LPI for {@link ParsingStream#createPunctuation(int, int, int, int) punctuation}.
 *
 * This LPI is very simple.
 *
 */

public class PunctLPI extends LPI {

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n" +
            "\n";
    }

    /**
     * The value of {@link #getType()} for this subclass.
     */
    static public final int type = 4;

    /**
     * @see ParsingStream#createPunctuation(int, int, int, int)
     */
    public int flags;

    /**
     * Create this LPI without initializing it.
     */

    public PunctLPI() {
        super();
    }

    /**
     * Create and initialize this LPI with  {@code srcLen,begin,end}.
     * @param srcLen    ignored
     * @param begin     the start of the punctuation
     * @param end       the end of the punctuation
     * @param flags     the flags
     */
    public PunctLPI(int srcLen, int begin, int end, int flags) {
        // srcLen is ignored.
        super();

        this.begin = begin;
        this.end   = end;

        this.flags = flags;
    }

    // (inherit javadoc) 
    public final int getType() { return type; }
}
