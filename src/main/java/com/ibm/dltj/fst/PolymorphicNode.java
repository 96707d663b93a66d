package com.ibm.dltj.fst;

/**
 * A node that reports which of several node implementations it is.
 */
public interface PolymorphicNode extends Node {
    static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";

    /**
     * Values returned by getType, one per node implementation. They must stay distinct so callers
     * can tell the implementations apart.
     */
    public static final int DLT_NODE_LSEARCH = 1;

    public static final int DLT_NODE_BSEARCH = 2;

    public static final int DLT_NODE_TABLE = 3;

    public static final int DLT_NODE_CHAIN = 4;

    public static final int DLT_NODE_GLOSS = 5;

    public static final int DLT_NODE_PTR_GLOSS = 6;

    public static final int DLT_NODE_T_TABLE = 7;

    public static final int DLT_NODE_FORK = 8;

    public static final int DLT_NODE_UNDEF = 9;

    /**
     * Return the type of node.
     */
    int getType();
}
