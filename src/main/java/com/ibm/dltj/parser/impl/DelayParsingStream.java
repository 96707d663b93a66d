package com.ibm.dltj.parser.impl;

import com.ibm.dltj.DelayedToken;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.LemmaParsingStream;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * This is a {@link ParsingStream} decorator that holds
 * all the tokens and sends them on a break whose class is
 * {@link DelayParsingStream#returnFlag} or 1, and on close.
 *
 */

public class DelayParsingStream extends PreLemmatization {
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n" +
            "\n";
    }

    ArrayList queue;

    DelayedToken wildToken = new DelayedToken();

    int returnFlag;

    LemmaParsingStream OPS;

    // Ids handed out by startGroup in queue order, the last one flushed, and the ids the stream
    // gave for them on flush.
    int lastGroupId = 0;
    int flushedGroupId = 0;
    HashMap realGroupIds = new HashMap();


    /**
     * The same stream is both the parent of the superclass and OPS, so flushed createStd goes
     * through lemmatization while other events go straight to OPS.
     */
    public DelayParsingStream(LemmaParsingStream p, int returnFlag, CharacterIterator iter) {
        super(p, iter);
        OPS = p;
        this.returnFlag = returnFlag;
        queue = new ArrayList();
    }

    /**
     * This method unzip and send all tokens from {@link DelayParsingStream#queue}
     * to the parent parsing stream. 
     */
    public void FlushQueu(){
        String[] token = new String[1];
        while (!queue.isEmpty()) {
            // Each entry is a packed string; field 0 is the event code and the rest are its int
            // arguments.
            token = wildToken.tokenUnzip((String) queue.get(0));
            switch (Integer.parseInt(token[0])) {
                case 0 : // close
                    OPS.close();
                    break;
                case 1 : // createStd
                    // GlossCollections are not in the packed string; they are kept in order in
                    // wildToken.GC, so the head of that list matches this createStd.
                    super.createStd(Integer.parseInt(token[1]), Integer.parseInt(token[2]), Integer.parseInt(token[3]),
                            ((GlossCollection) wildToken.GC.get(0)));
                    
                    // Removed after use so the next createStd in the queue finds its own
                    // collection at index 0.
                    wildToken.GC.remove(0);
                    break;                    
                case 2 : // createUnknown
                    OPS.createUnknown(Integer.parseInt(token[1]), Integer.parseInt(token[2]), Integer.parseInt(token[3]),
                            Integer.parseInt(token[4]));
                    break;
                case 3 : // createBreakpoint
                    OPS.createBreakpoint(Integer.parseInt(token[1]), Integer.parseInt(token[2]),
                            Integer.parseInt(token[3]));
                    break;
                case 4 : // createPunctuation
                    OPS.createPunctuation(Integer.parseInt(token[1]), Integer.parseInt(token[2]),
                            Integer.parseInt(token[3]), Integer.parseInt(token[4]));
                    break;
                case 5 : // reset
                    // Analyzers are held the same way as gloss collections: in order, taken from
                    // the head.
                    OPS.reset(((UniLexAnalyzer) wildToken.Analyzer.get(0)));
                    wildToken.Analyzer.remove(0);
                    break;
                case 6 : // startGroup
                    realGroupIds.put(Integer.valueOf(++flushedGroupId), Integer.valueOf(OPS.startGroup(Integer.parseInt(token[1]),
                            Integer.parseInt(token[2]), Integer.parseInt(token[3]))));
                    break;
                case 7 : // closeGroup
                    Integer realId = (Integer) realGroupIds.remove(Integer.valueOf(Integer.parseInt(token[1])));
                    OPS.closeGroup(realId == null ? Integer.parseInt(token[1]) : realId.intValue());
                    break;
                case 8 : // fork
                    OPS.fork();

                    break;
                case 9 : // addToFork
                    OPS.addToFork();
                    break;
                case 10 : // mergeRoutes
                    OPS.mergeRoutes(Integer.parseInt(token[1]));
                    break;
            }
            // The head is removed only after dispatch, so every entry is replayed once in arrival
            // order.
            queue.remove(0);
        }
    }

    
    // javadoc inherited
    public void close() {
        queue.add(wildToken.close());
        this.FlushQueu();
        }



    // javadoc inherited
    public void createStd(int srcLen, int begin, int end, GlossCollection glossCollection) {
        queue.add(wildToken.createStd(srcLen, begin, end, glossCollection));
    }

    // javadoc inherited
    public void createUnknown(int srcLen, int begin, int end, int wordClass) {         
        queue.add(wildToken.createUnknown(srcLen, begin, end, wordClass));
    }

    /**
     * Here it is flushing the queue in case of returnFlag break type or
     * break type 1.
     */
    public void createBreakpoint(int srcLen, int begin, int breakPointClass) {
        // The breakpoint is queued first, so a flush also sends the break that caused it.
        queue.add(wildToken.createBreakpoint(srcLen, begin, breakPointClass));
        // Break class 1 always flushes, as well as returnFlag; any other class keeps buffering.
        if (breakPointClass==returnFlag || breakPointClass==1) {
            this.FlushQueu();
            }
    }

    // javadoc inherited
    public void createPunctuation(int srcLen, int begin, int end, int flags) {
        queue.add(wildToken.createPunctuation(srcLen, begin, end, flags));
    }

    // javadoc inherited
    public void reset(UniLexAnalyzer nen) {
        queue.add(wildToken.reset(nen));
        }

    // javadoc inherited
    public int startGroup(int srcLen, int begin, int end) {
        queue.add(wildToken.startGroup(srcLen, begin, end));
        // The real group id is not known until flush; a local id stands for it until then.
        return ++lastGroupId;
    }

    // javadoc inherited
    public void closeGroup(int groupId) {
        queue.add(wildToken.closeGroup(groupId));
    }

    // javadoc inherited
    public void fork() {
        queue.add(wildToken.fork());
    }

    // javadoc inherited
    public void addToFork() {
        queue.add(wildToken.addToFork());
    }

    // javadoc inherited
    public void mergeRoutes(int groupId) {
        queue.add(wildToken.mergeRoutes(groupId));
    }
}
