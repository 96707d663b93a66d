package com.ibm.dltj.nondeterm;

/**
 * Walker options class for the QGramMatcher.
 *
 *
 */ 

class QGramOptions extends WalkerOptions {
    /**
     * Number of target q-grams matched along the current path.
     */
    int distance;
    static String getCopyright() { 
        return "\n\n(C) Copyright Acme Software 2003, 2009.\n\n";
    }
}
