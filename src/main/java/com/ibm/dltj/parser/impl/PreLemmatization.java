/*
 * Sits in front of a LemmaParsingStream and passes every call straight through, except createStd.
 * There a token's whole gloss collection is split into one createStd call per gloss. Each call
 * carries a lemma string read from the source text over the token's begin and end offsets, and a
 * single endLemma follows the last one. The lemma comes from the gloss's own lemma generator or
 * from the one a MidGloss carries; glosses with neither get an empty string. The source text
 * iterator is fixed at construction and is not changed by reset.
 */
package com.ibm.dltj.parser.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.LemmaParsingStream;
import com.ibm.dltj.parser.ParsingStream;

import java.text.CharacterIterator;
import java.util.Iterator;

public class PreLemmatization implements ParsingStream {
    private LemmaParsingStream plp;
    /**
     * The text that lemma generators read; the offsets passed to createStd must index into it.
     */
    CharacterIterator Oitr;
    
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n" +
            "\n";
    }

    public PreLemmatization(LemmaParsingStream toreturn, CharacterIterator iter) {
        plp = toreturn;
        Oitr = iter;

    }
    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.LemmaParsingStream#close()
     */
    public void close() {
        plp.close();

    }
    
    /**
     * Example: a collection holding a MidGloss with a lemma gloss, a gloss of another type and a
     * ForLemma gloss gives three createStd calls. Their lemmas come from the lemma gloss, are
     * empty, and come from the ForLemma gloss, and one endLemma follows. An empty collection gives
     * only the endLemma call.
     */
    public void createStd(int srcLen, int begin, int end, GlossCollection glos) {
        for (Iterator git = glos.iterator(); git.hasNext();) {
            Gloss myGloss = (Gloss)git.next();
            // Set afresh for each gloss, so a lemma built for one gloss never carries into the
            // next.
            String lemma = "";
            // type 1: mid gloss, which may carry a lemma; or a lemma gloss itself
            if (myGloss.getType() == 1 || myGloss instanceof LemmaGenerator.ForLemma) {
                try {
                    LemmaGenerator lg;

                    // A type 1 gloss that is not a MidGloss, or a MidGloss whose lemma gloss is
                    // null, falls through to the ForLemma check and, failing that, is sent with an
                    // empty lemma.
                    if (myGloss instanceof MidGloss) {

                        lg = ((MidGloss) myGloss).getLemmaGloss();
                        if (lg != null) {

                            lemma += lg.getLemma(Oitr, begin, end);

                            plp.createStd(srcLen, begin, end, lemma, myGloss);
                            // continue skips the later sends, so each gloss is sent exactly once.
                            continue;
                        }
                    }
                    if (myGloss instanceof LemmaGenerator.ForLemma) {
                        lemma += ((LemmaGenerator)myGloss).getLemma(Oitr, begin, end);
                        plp.createStd(srcLen, begin, end, lemma, myGloss);
                        continue;
                    }
                    plp.createStd(srcLen, begin, end, lemma, myGloss);
                } catch (DLTException e) {
                    // When getLemma throws, only the trace is printed: that gloss is not sent, and
                    // the loop goes on with the next one.
                    e.printStackTrace();
                }
            } else {
                plp.createStd(srcLen, begin, end, lemma, myGloss);
            }
        }
        // Called once per token after the loop, even when the collection is empty.
        plp.endLemma();
        
    }
    

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.LemmaParsingStream#createUnknown(int, int, int, int)
     */
    public void createUnknown(int srcLen, int begin, int end, int wordClass) {
        plp.createUnknown(srcLen, begin, end, wordClass);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.LemmaParsingStream#createBreakpoint(int, int, int)
     */
    public void createBreakpoint(int srcLen, int begin, int breakPointClass) {
        plp.createBreakpoint(srcLen, begin, breakPointClass);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.LemmaParsingStream#createPunctuation(int, int, int, int)
     */
    public void createPunctuation(int srcLen, int begin, int end, int flags) {
        plp.createPunctuation(srcLen, begin, end, flags);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.LemmaParsingStream#reset(com.ibm.dltj.UniLexAnalyzer)
     */
    public void reset(UniLexAnalyzer nen) {
        plp.reset(nen);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.LemmaParsingStream#startGroup(int, int, int)
     */
    public int startGroup(int srcLen, int begin, int end) {
        // The id from the lemma stream is passed back to the caller.
        return plp.startGroup(srcLen, begin, end);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.LemmaParsingStream#closeGroup(int)
     */
    public void closeGroup(int groupId) {
        plp.closeGroup(groupId);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.LemmaParsingStream#fork()
     */
    public void fork() {
        plp.fork();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.LemmaParsingStream#addToFork()
     */
    public void addToFork() {
        plp.addToFork();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.LemmaParsingStream#mergeRoutes(int)
     */
    public void mergeRoutes(int groupId) {
        plp.mergeRoutes(groupId);
    }



}
