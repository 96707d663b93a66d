package com.ibm.dltj.nondeterm;

import com.ibm.dltj.CharacterBuffer;
import com.ibm.dltj.CharacterBufferPool;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossListElement;
import com.ibm.dltj.Messages;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.gloss.IntegerGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.util.HashSet;
import java.util.Set;

/**
 * Non-deterministic (qgram matching) part of directed acycle graph automaton
 * 
 * Suggestions are gathered for input query term from all input dictionaries.
 * 
 **/

public class QGramMatcher extends NondeterministicWalker {
    
    static String getCopyright() { 
        return "\n\n(C) Copyright Acme Software 2003, 2009.\n\n";
    }
    
    public static final char QQ   = '?';          // 63
    public static final char SS   = '*';          // 42
    
    private       SuggestionSet sgSet     = null;
    private       Object[] qgramArray; // qgramArray[0].length == Q_LENGTH 
    public  static final int maxRSize     = 1000;
    public          int Q_LENGTH = 2;

    public QGramMatcher(CharacterBufferPool characterBufferPool) { 
        super(characterBufferPool);
        optionsPool = new Pool();
        optionsPool.init(QGramOptions.class, poolSize);
    }
    
    boolean finalise(Node node, CharacterBuffer cb_word, WalkerOptions walkerOptions, WalkerOptions walkerWrkOptions) throws DLTException { 
        // Score is target length minus q-gram hits, so lower is better; target "abc" with 2 hits
        // gives 1.
        int weight = walkerWrkOptions.target.length-((QGramOptions)walkerWrkOptions).distance;

        // Q-gram hits can be at most the count of distinct q-grams, fewer than the target length,
        // so the score is at least 1.
        if (weight <= 0) { 
            // shouldn't have come here.
            throw new DLTException(Messages.getString("error.internal"));
        }

        if (extraRanking) { 
            int qgramWeight = weight;
            weight = 0;
            // gloss type 1 is a mid gloss, type 18 a weight gloss
            for (GlossListElement galleru = node.getGloss().getFirst(); galleru != null; galleru = galleru.next) { 
                if (galleru.gloss.getType() == 1) {
                    IntegerGloss wightGloss = (IntegerGloss) ((MidGloss) galleru.gloss).getGloss(18);
                    if (wightGloss != null) 
                        weight = wightGloss.weight;
                    else 
                        weight = getScaleFactor()-1;
                }
                else if (galleru.gloss.getType() == 18) { 
                    weight =  ((IntegerGloss) galleru.gloss).weight;
                }
                else { 
                    weight = getScaleFactor()-1;
                }
            }
            // The q-gram score times 128 plus the gloss weight (below 128), so the q-gram score
            // ranks first and the gloss weight breaks ties.
            weight += ((qgramWeight << scaleFactor)); // note this is a shift.
        }
        // Never returns true, so the walk does not stop early; every final node reached is offered
        // to the set.
        sgSet.add(cb_word.toString(), weight);

        return false;
    }

    void doRules(Node node, CharacterBuffer cb_word, WalkerOptions walkerOptions, WalkerOptions walkerWrkOptions) throws DLTException { }

    void forkNodeHandler(Node node, CharacterBuffer cb_word, 
                         WalkerOptions walkerOptions, WalkerOptions walkerWrkOptions) throws DLTException {
        Node treSt;
        
        for (int idx = node.num_trans() -  1; idx >= 0; idx--) { 
            treSt = node.get_trans(idx);
            if (treSt != null) {
                enumWords(treSt, cb_word, walkerWrkOptions);
                treSt.dispose();
            }
        } 
    }

    /**
     * Extends the word by each transition and counts a hit when its last Q_LENGTH chars form an
     * unused target q-gram.
     */
    void defaultNodeHandler(Node node, CharacterBuffer cb_word, 
                            WalkerOptions walkerOptions, WalkerOptions walkerWrkOptions) throws DLTException { 
        QGramOptions nextQA = (QGramOptions)walkerOptions;
        QGramOptions currQA = (QGramOptions)walkerWrkOptions;
        String        cWord = null; 
        int             nTrans = node.num_trans();
        Node            nextNodeClone = null;

        for (int idx = 0; idx < nTrans; ++idx) { 
            nextNodeClone = node.get_trans(idx);
            if (nextNodeClone != null) {
                cb_word.add((char) node.get_char(idx));
                nextQA.target = currQA.target;
                int which = isQGram(cb_word);

                // Nulling the entry means each distinct target q-gram counts at most once along a
                // path.
                if (which >= 0) { 
                    nextQA.distance = currQA.distance+1;
                    cWord = ((String)qgramArray[which]); // get the current word...
                    qgramArray[which] = null;
                } 
                else { 
                    nextQA.distance = currQA.distance;
                    cWord = null;
                }
                enumWords(nextNodeClone, cb_word, nextQA); 

                if (cWord != null) { 
                    // Restored after the subtree, so sibling branches can match this q-gram again.
                    qgramArray[which] = cWord; // recode the current word...
                }
                cb_word.decLength();
                nextNodeClone.dispose();
            }
        }
    }            

    void ptrGlossNodeHandler(Node n, CharacterBuffer cb_word, 
                             WalkerOptions nextQA, WalkerOptions currQA) { }

    void preSwichHandler(WalkerOptions nextList, WalkerOptions currList) { }

    /** 
     * Top interface for this class. Returns an array containing the (at most)
     * N words with highest similarity to the input, ranked by the number of
     * the target's q-grams they contain.
     *                                                                       <br>
     * Implementation: Uses a simple deep-first search down the net and one
     * SuggestionSet object.
     *
     * @param    target              Target string                               <br>
     * @param    dicts               Array of dictionary objects to be searched  <br>
     * @return                       Array of strings, or null if nothing found  <br>
     *
     **/
    public String[] gather(String target, Dictionary[] dicts, 
                           Dictionary stopDict, int replySz, boolean caseInenssitive) throws DLTException {
        CharacterBuffer         workBuffer = null;
        WalkerOptions   walkerOps = null;
        Node             mainNode = null;

 
        sgSet = new SuggestionSet((replySz > maxRSize) ? maxRSize : replySz, null);
        replySize = replySz;
        
        CharacterBuffer         tgtBuffer = new CharacterBuffer(target);

        // A set keeps q-grams distinct; "aaa" gives just "aa".
        Set qgrams = new HashSet();

        // Targets shorter than Q_LENGTH give no q-grams, so every word keeps distance 0.
        for (int i = 0; i + Q_LENGTH <= target.length(); i++) {
            String sub = target.substring(i, Q_LENGTH + i);
            if (sub.indexOf(" ") == -1) { // q grams with a whitespace are skipped.
                qgrams.add(sub);
            }
        }
        qgramArray = qgrams.toArray();
        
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
                optionsPool.reclaim(walkerOps.id);
                characterBufferPool.releaseBuffer(workBuffer);
            }
        } 
        return retResult();
    }

    private String[] retResult() {
        // Sized to the requested reply size, not the set's capped capacity.
        String[] ret = new String[replySize];
        int[] scores = new int[replySize];

        int             bestFitKey = -1;
        int             smallestPath;

        if (sgSet.count == 0) return null;

        int outLoop;
        for (outLoop = 0; outLoop < ret.length; outLoop++) {
            smallestPath = 2147483647;
            for (int idx = 0; idx < sgSet.count; idx++) {
                // With <=, ties go to the highest index; taken entries are nulled, which empties
                // the set's strings.
                if ((sgSet.sgsSet[idx] != null) && (sgSet.sgsCost[idx] <= smallestPath)) {
                    smallestPath    = sgSet.sgsCost[idx];
                    bestFitKey      = idx;
                }
            }
            // now we have found that word we want
            if (smallestPath == 2147483647) { 
                break;
            } 
            else { 
                ret[outLoop] = sgSet.sgsSet[bestFitKey];
                scores[outLoop] = sgSet.sgsCost[bestFitKey];
                sgSet.sgsSet[bestFitKey] = null;
            }
        }
        if (outLoop < ret.length) { 
            String[] dumm = new String[outLoop];
            System.arraycopy(ret, 0, dumm, 0, outLoop);
            return dumm;
        } 
        else {
            return ret;
        }
    }

    /**
     * this is the original QGram (with loop), which is the real meaning of QGram Matching.
     * @param word
     * @param target
     * @param qlen
     * @return number of Q-grams found.
     */

    int getQGramNumber(String word, String target, int qlen) { 
        // Counts each q-gram of word that occurs anywhere in target, repeats included.
        String thisQGram = null;
        int nQGrams = 0;

        for (int start = 0; start + qlen <= word.length(); start++) {
            thisQGram = word.substring(start,qlen + start);
            if (thisQGram.indexOf(" ") == -1) { // q grams with a whitespace are skipped.
                if (target.indexOf(thisQGram) !=  -1) { 
                    nQGrams++;
                }
            }
        }
        return nQGrams;
    }

    /**
     * here the original string-find operation is substituted by a method of QGramMatchers
     * which removes all the non-matching Q-Grams to speed up the process.
     * @param target
     * @param qlen
     * @return number of Q-grams in the current target string.
     */
    int getQGramNumberOpt(String target, int qlen) { 
        // Uses the q-grams currently in qgramArray; entries nulled during a walk would break
        // indexOf.
        int nQGrams = 0;
        for (int n = 0; n < qgramArray.length; n++) { 
            if (target.indexOf((String)qgramArray[n]) != -1) 
                nQGrams++;
        }
        return nQGrams;
    }

    int isQGram(CharacterBuffer target) { 
        // Only the q-gram ending at the buffer's last character is tested.
        int trgStart =   (target.length) - Q_LENGTH;

        if (trgStart < 0) return -1;

        int position = 0;
        int n;
        int m;
        
        for (n = 0; n < qgramArray.length; n++) {
            if (qgramArray[n] != null) { 
                /** 
                 * simple forward comparison , any lowercase uppercase in query as is in dictionary
                 */
            
                for (m = 0; m < Q_LENGTH; m++) {
                    // Case-sensitive comparison.
                    if (((String)qgramArray[n]).charAt(m) != target.string[trgStart + m])
                        break;
                }
                if (m == Q_LENGTH) {
                    return n; // found.
                }
            }
        }
        return -1;
    }
}
