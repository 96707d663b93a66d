package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossListElement;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Non-deterministic (Wild card) matching part of directed acycle graph automaton
 *
 */

class FuzzyMatcher extends NondeterministicWalker { 


    static String getCopyright() { 
        return "\n\n(C) Copyright Acme Software 2003, 2009.\n\n";
    }

    /**
     * QQ       - Literal from command language indicates a 'fuzzy character'
     *            in the standard query command                                   <br>
     * SS       - Literal from command language indicates a 'wild card'
     *            in the standard query command                                   <br>
     */
    public static final char QQ   = '?';          // 63
    public static final char SS   = '*';          // 42

    /**
     * Created fresh by each gather call and read by finalise and retResult, so one instance must
     * not run two gathers at once.
     */
    private         SuggestionSet sgSet = null;
    /**
     * Upper bound on the capacity of the suggestion set; a larger requested reply size is clamped
     * to this.
     */
    public    static final int maxRSize = 1000;


    public FuzzyMatcher(CharacterBufferPool characterBufferPool, Pool optionsPool) { 
        super(characterBufferPool, optionsPool);
    }

    /**
     * Accepts the word once the whole pattern is consumed, or when only a trailing '*' is left,
     * since that may match the empty sequence.
     */
    boolean finalise(Node node, CharacterBuffer word,
                     WalkerOptions nextState, WalkerOptions currentState) { 
        int weight = 0;

        // For target "ab*" of length 3, level 2 is enough only because the last char is SS; the
        // check looks at the last char, not at the one at level.
        if (currentState.level == currentState.target.length || 
            (currentState.level+1 == currentState.target.length && 
             currentState.target.string[currentState.target.string.length-1] == SS)) { 
            if (extraRanking) { 
                // gloss type 1 is a mid gloss, type 18 a weight gloss
                for (GlossListElement galleru = node.getGloss().getFirst(); 
                     galleru != null; 
                     galleru = galleru.next) {
                    if (galleru.gloss.getType() == 1) {
                        IntegerGloss wightGloss = (IntegerGloss) ((MidGloss) galleru.gloss).getGloss(18);
                        if (wightGloss != null) { 
                            weight = wightGloss.weight;
                        }
                        else { 
                            // A mid gloss without a weight gloss, like any other gloss type, gets
                            // the default weight; with a scale factor of 128 that is 127.
                            weight = getScaleFactor()-1;
                        }
                    } 
                    else if (galleru.gloss.getType() == 18) { 
                        weight = ((IntegerGloss) galleru.gloss).weight;
                    } 
                    else { 
                        weight = getScaleFactor()-1;
                    }
                }
            }
            // Stops the search once the set reports replySize entries, but only without extra
            // ranking, which must keep visiting words so better weights can replace worse ones.
            if (replySize == sgSet.add(word.toString(), weight)) { 
                if (!extraRanking) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Rule processing is not used for wildcard matching.
     */
    void doRules(Node node, CharacterBuffer word, WalkerOptions nextState, 
                 WalkerOptions currentState) throws DLTException { }

    /**
     * Visits transitions from last to first; each child node is disposed after its subtree is
     * walked.
     */
    void forkNodeHandler(Node node, CharacterBuffer word,
                         WalkerOptions nextState, WalkerOptions currentState) throws DLTException { 
        Node treSt;

        for (int idx = node.num_trans()-1; idx >= 0; idx--) { 
            treSt = node.get_trans(idx);
            if (treSt != null) {
                enumWords(treSt, word, currentState);
                treSt.dispose();
            }
        } 
    }

    /**
     * Handles one pattern position: a literal match first, then '?' and '*' expansion over all
     * transitions.
     */
    void defaultNodeHandler(Node node, CharacterBuffer word, 
                            WalkerOptions nextState, WalkerOptions currentState) throws DLTException { 
        Node    nextNode = null;
        char    transChar = 0;

        if (currentState.level < currentState.target.length) {
            transChar = currentState.target.string[currentState.level];
            // A literal transition takes priority; once it exists, '?' or '*' used as a literal
            // character are not expanded at all.
            if (transChar != 0) {
                nextNode = node.next(transChar);
                if (nextNode != null) {
                    // Each add here is paired with decLength after the recursion, so the buffer
                    // returns to its old length for sibling branches.
                    word.add((char)transChar);
                    nextState.level = currentState.level+1;
                    nextState.target = currentState.target;
                    enumWords(nextNode, word, nextState);
                    word.decLength();
                    nextNode.dispose();
                    return;
                }
            } 
            // '*' matching the empty sequence: the pattern advances while the node and word stay
            // the same.
            if (transChar == SS) { 
                nextState.level = currentState.level+1;
                nextState.target = currentState.target;
                enumWords(node, word, nextState);
            }
            // Without a literal transition, both wildcards consume exactly one dictionary
            // character.
            if (transChar == QQ || transChar == SS) {
                int     numOfTrans = node.num_trans();

                for (int nIdx = 0; nIdx < numOfTrans; ++nIdx) {
                    nextNode = node.get_trans(nIdx);
                    if (nextNode != null) {
                        word.add((char) node.get_char(nIdx));
                        nextState.level = currentState.level + 1;
                        nextState.target = currentState.target;
                        enumWords(nextNode, word, nextState);

                        // Walks the same child again without advancing the pattern, so '*' can
                        // absorb further characters.
                        if (transChar == SS) { 
                            nextState.level = currentState.level;
                            enumWords(nextNode, word,nextState);
                        } 

                        word.decLength();
                        nextNode.dispose();
                    }
                }
            }
            // Also runs when the level has reached the target length; the caller still owns this
            // buffer and releases it in gather.
            characterBufferPool.releaseBuffer(word);
        }
    }

    void ptrGlossNodeHandler(Node n, CharacterBuffer word, 
                             WalkerOptions nextState, WalkerOptions currentState) { }

    void preSwichHandler(WalkerOptions nextState, WalkerOptions currentState) { }

    /** 
     * Top interface for this class. Returns an array containing the (at most)
     * N words with highest similarity to the input. To be included, words
     * must match the target exactly except for the occurrence of the fuzzy
     * character QQ ('?'), which matches any character at the same position,
     * and the wild card SS ('*'), which matches any sequence of characters.

     * Implementation: Uses a simple deep-first search down the net and one
     * SuggestionSet object.
     * 
     * 
     *
     * @param    target              Target string                               <br>
     * @param    dicts               Array of dictionary objects to be searched  <br>
     * @return                       Array of strings, or null if nothing found  <br>
     *
     **/
    public String[] gather(String target, Dictionary[] dicts, 
                           Dictionary stopDict, int replySz, boolean caseInenssitive) throws DLTException {
        CharacterBuffer workBuffer = null;
        WalkerOptions   walkerOps = null;
        Node            mainNode = null;

        // Capacity is capped at maxRSize, while replySize keeps the requested value for the stop
        // check and the result size.
        sgSet = new SuggestionSet((replySz > maxRSize) ? maxRSize : replySz, null);
        replySize = replySz;
    
        CharacterBuffer tgtBuffer = new CharacterBuffer(target);

        // Each dictionary gets a fresh options object and work buffer; hits from all dictionaries
        // go to the same suggestion set.
        for (int idx = 0; idx < dicts.length; idx++) { 
            if (dicts[idx] != null) { 
                walkerOps = (WalkerOptions) optionsPool.evoke();
                walkerOps.target = tgtBuffer;
                workBuffer = characterBufferPool.newBuffer();
                workBuffer.clear();
                mainNode = dicts[idx].getNet().first();

                enumWords(mainNode, workBuffer, walkerOps);

                if (mainNode != null) { 
                    mainNode.dispose();
                }
                // Options are reclaimed by id, so an object created outside the pool must carry id
                // -1 for reclaim to ignore it.
                optionsPool.reclaim(walkerOps.id);
                characterBufferPool.releaseBuffer(workBuffer);
            }
        }
        return retResult();
    }

    /**
     * Returns suggestions ordered by ascending cost, ties alphabetical, at most replySize of them;
     * null when nothing was found.
     */
    private String[] retResult() {
        if (sgSet.count == 0) {
            return null;
        }
        // create an sorting structure. this maps the score to a list.
        Map sortingMap = new TreeMap();

        // this is the last seen score. every time the score changes, we create a new list.
        int lastSeen = -1;
        Set currentSet = null;

        // fill the map with the stuff.
        for (int i = 0; i < sgSet.count; i++) {
            int cost = sgSet.sgsCost[i];
            // Adjacent entries with equal cost reuse the same set without a map lookup.
            if ((currentSet == null) || (lastSeen != cost)) {
                // create a new list.
                Integer key = new Integer(cost);
                currentSet = (Set) sortingMap.get(key);
                if (currentSet == null) {
                    currentSet = new TreeSet(); // this will sort them correctly lexicographically
                    sortingMap.put(key, currentSet);
                }
                lastSeen = cost;
            }
            // A TreeSet drops duplicate strings, so fewer than max entries may be filled and the
            // tail of the array stays null.
            currentSet.add(sgSet.sgsSet[i]);
        }
        
        // now all the stuff is sorted. let's gather the highest replySize suggestions in the
        // correct order.
        int max = Math.min(replySize, sgSet.count);
        String[] ret = new String[max];
        int        current = 0;

        for (Iterator e = sortingMap.values().iterator(); e.hasNext() && (current < max);) {
            currentSet = (Set) e.next();
            for (Iterator si = currentSet.iterator(); si.hasNext() && (current < max); current++) {
                ret[current] = (String) si.next();
            }
        }
        return ret;
    }
}
