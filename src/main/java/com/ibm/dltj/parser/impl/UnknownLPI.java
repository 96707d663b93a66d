package com.ibm.dltj.parser.impl;

/**
 * The LPI for an unknown token, as created by {@link SimpleParsingStream#createUnknown}.
 *
 */

public final class UnknownLPI extends LPI {

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n" +
            "\n";
    }

    /**
     * The value of  {@link #getType()} for this subclass.
     */
    static public final int type = 6;

    /**
     * @see ParsingStream#createUnknown(int, int, int, int)
     */
    public int clss;

    /**
     * Create an uninitialized UnknownLPI.
     */
    public UnknownLPI() {
        super();
    }

    /**
     * Create and initialize an UnknownLPI to {@code begin,end,clss}.
     * @param src       ignored
     * @param begin     beginning of the unknown token
     * @param end       end of the unknown token
     * @param clss      the class attached to the unknown token
     */
    public UnknownLPI(int src, int begin, int end, int clss) {
        super();

        this.begin = begin;
        this.end   = end;
        // Unlike StdLPI, begin and end are not checked, so empty spans are allowed.
        this.clss  = clss;
    }

    // (inherit doc)
    public final int getType() { return type; }

}
