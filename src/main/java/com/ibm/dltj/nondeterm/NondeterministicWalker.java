package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Messages;
import com.ibm.dltj.fst.Node;

/**
 * Non-deterministic matching part of directed acycle graph automaton
 *
 */

abstract class NondeterministicWalker { 

    static String getCopyright() { 
        return "\n\n(C) Copyright Acme Software 2003, 2009.\n\n";
    }

    /**
     * Number of solutions expected from this run
     */
    protected   int replySize               = -1;
    /**
     * Number of option objects created by pools that subclasses allocate themselves.
     */
    public static final int poolSize        = 32;



    protected Pool optionsPool = null;

    /**
     * characterBufferPool is a pool of character buffers that are used internally.
     */
    protected CharacterBufferPool characterBufferPool = null;

    /**
     *  Run Extra Ranking Scheme on Spelling Suggestions      
     *  False by default                                      
     */
    public boolean extraRanking             = false;

    /**
     * do compound looping.
     */
    public boolean doCompoundLooping = false;

    /**
     * Should the tokenization be done only on whitespace characters?
     * false by default.
     */
    public boolean whiteSpaceTokenization = false;

    /**
     * Use exact matching.
     * 
     * false by default.                                                        
     */
    public boolean allowExactMatch             = false;


    /**
     * Scaling factor is used while ranking is performed
     */
    protected static final int    scaleFactor = 7;
    /**
     * Not final; ranking setup such as assignIncrements overwrites it for all walkers.
     */
    protected static int  scale     = 1;

    /**
     *  assumed infinity 
     *  (primary)
     */
    public static final int DLTAID_ABSOLUTE_WORSTCOST = 2147483647;

    /** 
     * Do not use this class directly!
     *
     */
    public NondeterministicWalker(CharacterBufferPool characterBufferPool)
    { 
        this.characterBufferPool = characterBufferPool;
    }

    /** 
     * Do not use this class directly!
     *
     */
    public NondeterministicWalker(CharacterBufferPool characterBufferPool, Pool optionsPool)
    {
        this.characterBufferPool = characterBufferPool;
        this.optionsPool = optionsPool;
    }

    /**
     * Interface method to search between dictionaries 
     * utilizing approximate matching techniques
     * 
     * @param    target              Target string                               <br>
     * @param    dicts               Array of dictionary objects to be searched  <br>
     * @return String []             Array of strings found                      <br>
     * @throws DLTException 
     */
    abstract String[] gather(String target, Dictionary[] dicts, 
                             Dictionary stopDict, int replySize, boolean caseInsensitive) throws DLTException;

    /**
     * DFS walkthrou the net. Collect suggestion word forms satisfying 
     * the conditions checked by the node handlers.
     * 
     *
     * @param    n             Dictionary node                                     <br>
     * @param    word          The word built on the way down to this node         <br>
     * @param    nextState     The options of the current state                    <br>
     * @return boolean         A flag to terminate upper levels routine            <br>
     * @throws DLTException 
     *
     */
    public boolean enumWords(Node n,
                                 CharacterBuffer word, 
                                 WalkerOptions nextState) throws DLTException { 
        // A missing transition ends this branch without a match.
        if (n == null) return false;
   
        // Each level takes its own options object so that recursion does not overwrite the
        // caller's state.
        WalkerOptions finish = (WalkerOptions) optionsPool.evoke();
                
        preSwichHandler(finish, nextState);
    
        WalkerOptions work = finish;

        boolean status = false;
        boolean fork = true;

        // A final node may still have transitions, so longer words keep being searched unless
        // finalise returns true.
        if (n.isFinal()) { 
            // if finalisation returns true, then we've found an entry and
            // we do not need to look in the forks.
            status = finalise(n, word, work, nextState);

            if (n.num_trans() > 0) {
                ptrGlossNodeHandler(n, word, work, nextState);
                preSwichHandler(work, nextState);
            }
        }
        if (!status) {
            // Nodes with several chars go to chainNodeHandler, which always throws.
            if (n.num_chars() > 1) { 
                chainNodeHandler();
            } 
            else if (n.num_chars() == 0) { 
                if (n.num_trans() > 1) {
                    forkNodeHandler(n, word, work, nextState);
                } 
                else { 
                    fork = false;
                    Node rec = n.get_trans(0);

                    if (rec != null) { 
                        // there is exactly one record transition
                        enumWords(rec, word, nextState);
                        rec.dispose();
                    }
                }
            } 
            else { //default case of a branch-free transition only
                defaultNodeHandler(n, word, work, nextState);
            }
        }
        // On the single-transition path work is not reclaimed, so its pool slot stays marked used;
        // the pool then hands out new objects once all slots are taken.
        if (fork) { 
            // return the work options to the pool, except on the single-transition path
            optionsPool.reclaim(work.id);
        }
        return status;
    }


    /* --------------------------- Markers ----------------------------
     * These are the basic node handlers for the different node types.
     *
     */


    /* ----------------------- F I N A L I S E -------------------------
     * This is run for final nodes. This handler must 
     * be defined in the implementing class.
     * The return value should be true if finalised (i.e. stop now)
     */
    abstract boolean finalise(Node n, CharacterBuffer word, 
                              WalkerOptions work, WalkerOptions nextState) throws DLTException;


    /* ---------------------- P T R    G L O S S ------------------------
     * This is run for final nodes that also have transitions.
     * This handler must be defined in the implementing class.
     */
    abstract void ptrGlossNodeHandler(Node n, CharacterBuffer word, 
                                      WalkerOptions work, WalkerOptions nextState) throws DLTException;


    /* ------------------- C H A I N    H A N D L E R ---------------------
     * This is run for nodes having a chain structure.
     */
    void chainNodeHandler() { 
        throw new IllegalArgumentException(Messages.getString("notimplement"));
    }

    /* ---------------- F O R K   N O D E   H A N D L E R ----------------
     * This is run for nodes having only forks.
     * This handler must be defined in the implementing class.
     */
    abstract void forkNodeHandler(Node n, CharacterBuffer word, 
                                  WalkerOptions work, WalkerOptions nextState) throws DLTException;


    /* ---------------- P R E   S W I C H   H A N D L E R ----------------
     * This is run for all nodes to pre-process. handler must be defined in
     * the implementing class.
     */
    abstract void preSwichHandler(WalkerOptions work, 
                                  WalkerOptions nextState) throws DLTException;


    /* ---------------- D E F A U L T   H A N D L E R ----------------
     * This is run for nodes with a single character.
     * This handler must be defined in the implementing class.
     */
    abstract void defaultNodeHandler(Node n, CharacterBuffer word, 
                                                     WalkerOptions work, WalkerOptions nextState) throws DLTException;




    /**
     * Only prints and never throws, so execution continues after a failed assertion.
     */
    static void dlt_assert(boolean b) {
        if (!b) { 
            System.err.println(Messages.getString("fail.assertion"));
            (new Exception()).printStackTrace();
        }
    }

    /**
     * 1 << 7 = 128.
     */
    public static int getScaleFactor() { return 1 << scaleFactor; }
}
