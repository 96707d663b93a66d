package com.ibm.dltj.parser.impl;

/**
 * The LPI for a breakpoint created with {@link SimpleParsingStream#createBreakpoint(int, int, int)}.
 *
 */

public class BreakLPI extends LPI {

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n" +
            "\n";
    }

    /**
     * The value of {@link #getType()} for this subclass.
     */
    static public final int type = 7;

    /**
     * @see ParsingStream#createBreakpoint(int, int, int)
     */
    public int breakType;

    /**
     * Create an LPI of this type without initializing it.
     */
    public BreakLPI() {
        // Leaves begin, end and breakType at zero; the caller fills the fields afterwards.
        super();
    }

    /**
     * Create an LPI of this type and initialize it.
     */
    public BreakLPI(
        int           srcLen,   // unused in this subclass of LPI
        int           begin,
        int           breakType)
    {
        super();

        this.begin = begin;
        // A breakpoint has zero width, so end equals begin; consumers can treat it as a position,
        // not a span.
        this.end = begin; // make begin==end
        this.breakType = breakType;
    }

    // (inherit javadoc)
    public final int getType() { return type; }
}
