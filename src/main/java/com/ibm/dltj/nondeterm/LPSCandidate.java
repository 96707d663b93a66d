package com.ibm.dltj.nondeterm;

import com.ibm.dltj.Gloss;

/**
 * This class is used by Lexical Phrase Searcher
 * to save a candidate path currently been searched.
 * 
 */

class LPSCandidate { 
    static String getCopyright() { 
        return "\n\n(C) Copyright Acme Software 2003, 2009.\n\n";
    }
    /**
     * Links candidates into a list; first refers to the head of the chain this candidate belongs
     * to.
     */
    public LPSCandidate    next = null;
    public LPSCandidate    first = null;
    /**
     * Start and end stay -1 until the candidate covers a span.
     */
    public int             start = -1;
    public int             end = -1;
    Gloss                  gloss;
}
