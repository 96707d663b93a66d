/*
 * Tunes the inherited approximate matcher for query expansion by supplying a length-based
 * tolerance, a table of edit costs and which edit operations to skip, each choice depending on
 * whether rDict is set. Every cost is a whole number multiplied by 128.
 */
package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBufferPool;

/**
 * This creates an Expanded query.
 *
 *
 */ 

class QueryExpander extends ApproximateMatcher { 

    static String getCopyright() { 
        return "\n\n(C) Copyright Acme Software 2003, 2009.\n\n";
    }

  public QueryExpander(CharacterBufferPool characterBufferPool, Pool optionsPool, Pool appmOptionsPool) { 
        super(characterBufferPool,optionsPool,appmOptionsPool);
    }

    public int getTolerance(int length) {
        // Lengths above 5 get tolerance 2, so a length of 6 gives 2 and a length of 5 gives 1.
        return (length > 5) ? 2 : 1;
    }

    public void assignIncrements() {
        // With rDict set, substitution and whitespace costs rise above the 35*128 shared by
        // transposition, insertion and removal.
        if (rDict != null) {
            trnInc  = 35*128;
            insInc  = 35*128; 
            remInc  = 35*128;
            subInc  =  65*128;               // Subst 
            whtInc  =  185*128;              // white 
        }
        else {
            trnInc  = 35*128;
            insInc  = 35*128; 
            remInc  = 35*128;
            subInc  = 35*128;
            whtInc = 35*128;
        }

        rulInc = 35*128;   // Rules
        ext1Inc = 10*128;  // Pref.
        ext2Inc = 10*128;  // Suff.

        deltaCost = 0;    // Exact Query
        // Matches the 128 factor applied to every increment here.
        scale     = 128;  // Scale Factor
        caseInc   = 10*128;   // Case 
    }

    public void assignOperations(AppmWalkerOptions appmOptions) {
        if (rDict != null) { 
            /**
             * skip substitutions for query expansions
             */
            appmOptions.skipInsertion = 0;
            appmOptions.skipSubstitution = 1;
        }
        else { 
            appmOptions.skipInsertion = 0;
            appmOptions.skipSubstitution = 0;
        }
    }
}
