package com.ibm.dltj.nondeterm;

import com.ibm.dltj.gloss.CaseGloss;

/**
 * Per-walk state and costs for approximate matching; instances are pooled by AdvancedLookupDriver.
 */
class AppmWalkerOptions extends WalkerOptions {
    // recognition related:
    int end;
    int adopLen;

    int editDistance = 0;

    /**
     * A value of 0 enables the operation; the matchers here set all of them to 0 to allow every
     * edit.
     */
    int skipRemoval = 0;
    int skipInsertion = 0;
    int skipSubstitution = 0;
    int skipTransposition = 0;
    int skipRules = 0;

    // Potentially, accumulated cost:
    int extraCost = 0;

    // Cost of the edit operation:
    int cost = 0;

    /**
     * Best-of-all-levels of position to analyze is placed here. 
     */
    public int bofaLevel = 0;
    public int bofaPos = 0;
    public CaseGloss originalCase = null;
    public CaseGloss bofaCase = null;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Lexical Co. 2003, 2009.\n\n";
    }

    /**
     * Part of speech analyzer used by the walker.
     */
    PosAnalyzer posAnalyzer = null;
}
