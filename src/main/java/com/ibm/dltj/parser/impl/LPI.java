package com.ibm.dltj.parser.impl;

/**
 * A Linguistic Processing Instruction.
 * <p>
 * An {@code LPI} holds the begin and end of a token, its type, and a link
 * to the next {@code LPI} in the chain.
 *
 */

public abstract class LPI {

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n" +
            "\n";
    }

    /**
     * The value of {@link #getType()} for this subclass.
     */
    static public final int type = 0;

    // it's weird, but the only constructor is implicit

    int begin;
    int end;

    /**
     * A link to the next element.
     */
    public LPI next;

    /**
     * Return the type of this LPI.
     * @return the type of this LPI
     */
    abstract public int getType();
    

    /**
     * Returns the begin of this LPI.
     * @return the begin of this LPI
     */
    public final int getBegin() { 
        return begin; 
    }

    /**
     * Returns the end of this LPI.
     * @return the end of this LPI
     */
    public final int getEnd() { 
        return end; 
    }
}
