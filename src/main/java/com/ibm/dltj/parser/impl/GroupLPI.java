package com.ibm.dltj.parser.impl;

/**
 * The LPI for a group, created with {@link SimpleParsingStream#startGroup(int, int, int)}.
 *
 */

public class GroupLPI extends LPI {

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n" +
            "\n";
    }

    /**
     * The value of {@link #getType() } for this subclass.
     */
    static public final int type = 5;

    /**
     * What type of group this is.
     * @see ParsingStream#startGroup(int, int, int)
     */
    public int gType;

    /**
     * Package-visible link kept alongside next; nothing in this class sets it.
     */
    LPI immediateNext;

    /**
     * Creates an uninitialized LPI of this type.  
     */
    public GroupLPI() {
        super();
    }

    /**
     * Creates an  LPI of this type and initializes it.
     * @param srcLen        ignored
     * @param begin         the beginning of the group
     * @param end           the end of the group
     * @param gType         the type of group
     */
    public GroupLPI(int srcLen, int begin, int end, int gType) {
        super();

        // Unlike a breakpoint, a group spans begin..end.
        this.begin = begin;
        this.end   = end;

        // The int srcLen is ignored.
        this.gType = gType;
    }

    // (inherit doc)
    public final int getType() { return type; }

}
