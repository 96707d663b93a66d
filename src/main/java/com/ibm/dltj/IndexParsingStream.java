/*
 * Collects index entries from parser callbacks, keeping them in pooled IndexElement objects.
 * Elements come from a free list that is refilled in blocks of ALLOC_SIZE. They are chained in
 * production order through nextAlloc, from listHead to lastUsed. reset splices that in-use chain
 * back onto the front of the free list, so the objects are reused rather than reallocated. Only
 * createStd records anything; the other callbacks do nothing, and startGroup returns 0.
 */
package com.ibm.dltj;

import com.ibm.dltj.parser.MWUParsingStream;

public class IndexParsingStream implements MWUParsingStream {
    static String getCopyright() {
            return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2009.\n\n";
    }

    /**
     * A single index entry.
     */
    public static class IndexElement {
        int           begin;
        int           end;
        Gloss         gloss;
        StringBuffer lemma = new StringBuffer();
        /**
         * nextAlloc links both the free list and the in-use chain. next is a separate link that
         * this class never sets.
         */
        IndexElement nextAlloc;
        IndexElement next;

        IndexElement() {
        }

        public StringBuffer getLemma() {
            return lemma;
        }

        public IndexElement getNext() {
            return next;
        }

        public int getBegin() {
            return begin;
        }

        public int getEnd() {
            return end;
        }
    }

    private IndexElement available;
    private IndexElement listHead = new IndexElement();
    private IndexElement lastUsed;

    private static final int ALLOC_SIZE = 4096;

    private IndexElement produceElement() {
        if (available == null) {
            IndexElement temp = new IndexElement();
            IndexElement head = temp;
            // Starts at 1 because the first element was created above, giving a block of
            // ALLOC_SIZE elements. The block's tail is then linked to whatever the free list
            // already held.
            for (int i = 1; i < ALLOC_SIZE; i++) {
                temp.nextAlloc = new IndexElement();
                temp = temp.nextAlloc;
            }
            temp.nextAlloc = available;
            available = head;
        }
        IndexElement ret = available;
        available = available.nextAlloc;
        if (lastUsed == null) {
            listHead = lastUsed = ret;
        } else {
            lastUsed.nextAlloc = ret;
            lastUsed = ret;
        }
        // Only the link is cleared. A reused element keeps its earlier gloss, bounds and lemma
        // text until they are overwritten.
        ret.nextAlloc = null;
        return ret;
    }


    /**
     *
     * @see MWUParsingStream#reset(UniLexAnalyzer)
     */
    public void reset(UniLexAnalyzer aa) {
        // Before any element is produced, lastUsed is null, and the initial listHead element is
        // what moves to the free list.
        if (lastUsed != null)
            lastUsed.nextAlloc = available;
        available = listHead;
        lastUsed = null;
        listHead = null;
    }

    /**
     *
     * @see MWUParsingStream#close()
     */
    public void close() {
    }

    /**
     *
     * @see MWUParsingStream#createStd(int, int, int, GlossCollection)
     */
    public void createStd(int begin, int end, int conversionFlags,
            GlossCollection listHead) {
        // The parameter listHead shadows the field of that name and here means the gloss
        // collection. Each gloss gets its own element, and begin, end and conversionFlags are not
        // stored.
        GlossListElement cur = listHead.getFirst();
        Object lm = null;
        for (; cur != null; cur = cur.getNext()) {
            IndexElement temp = produceElement();
            temp.gloss = cur.getGloss();
        }
    }

    /**
     *
     * @see MWUParsingStream#createMWU(int, int, int, Gloss)
     */
    public void createMWU(int begin, int end, int conversionFlags, Gloss gloss) {
    }

    /**
     *
     * @see MWUParsingStream#createUnknown(int, int, int, int)
     */
    public void createUnknown(int begin, int end, int conversionFlags, int codePoint) {
    }

    /**
     *
     * @see MWUParsingStream#createBreakpoint(int, int, int)
     */
    public void createBreakpoint(int begin, int end, int breakpoints) {
    }

    /**
     *
     * @see MWUParsingStream#createPunctuation(int, int, int, int)
     */
    public void createPunctuation(int begin, int end, int puncType, int control) {
    }

    /**
     *
     * @see MWUParsingStream#startGroup(int, int, int)
     */
    public int startGroup(int begin, int end, int conversionFlags) {
        return 0;
    }

    /**
     *
     * @see MWUParsingStream#closeGroup(int)
     */
    public void closeGroup(int groups) {
    }

    /**
     *
     * @see MWUParsingStream#fork()
     */
    public void fork() {
    }

    /**
     *
     * @see MWUParsingStream#addToFork()
     */
    public void addToFork() {
    }

    /**
     *
     * @see MWUParsingStream#mergeRoutes(int)
     */
    public void mergeRoutes(int maxPaths) {
    }

}
