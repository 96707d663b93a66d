/*
 * Holds a trellis of elements, each a start offset, an end offset and a GlossCollection. Elements
 * live in the parallel arrays of ElementList and are chained into buckets numbered by start offset
 * minus the trellis's startIndex, so init must fix that base before anything is added. addElement
 * and append add elements and stretch endIndex to the furthest end seen, getElement reads back the
 * glosses of one exact span, and clear resets the trellis for reuse. Subclasses supply process and
 * extract, and the gloss filter is only stored here for them.
 */
package com.ibm.dltj.trellis;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.util.ArrayResize;

abstract class AbstractTrellis implements Trellis {

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }

    /**
     * Edge storage: each edge number returned by addElement indexes the parallel startIndex,
     * endIndex and gloss arrays, and the inherited chains link those same numbers, so number 0
     * stays unused as the end-of-chain marker.
     */
    protected static final class ElementList extends SingleLinkedList {

        int[] startIndex;
        int[] endIndex;
        GlossCollection[] gloss;

        ElementList() {
            this.startIndex = EMPTY_INT_ARRAY;
            this.endIndex = EMPTY_INT_ARRAY;
            this.gloss = EMPTY_GLOSS_COLLECTION_ARRAY;
        }

        public int addElement(int startIndex, int endIndex, 
            GlossCollection gloss) {
            // Edge numbers come from size, which starts at 1, so the first element gets 1;
            // ensureCapacity then makes sure slot index exists in every parallel array before it
            // is written.
            int index = size++;
            ensureCapacity(index);
            this.startIndex[index] = startIndex;
            this.endIndex[index] = endIndex;
            this.gloss[index] = gloss;
            return index;
        }

        /**
         * Called from ensureCapacity with a multiple of 128; these three arrays are resized
         * alongside next so that every edge number valid for next is valid for them too.
         */
        protected void grow(int newCapacity) {
            super.grow(newCapacity);
            this.startIndex = (int[]) ArrayResize.resize(startIndex, newCapacity);
            this.endIndex = (int[]) ArrayResize.resize(endIndex, newCapacity);
            this.gloss = (GlossCollection[]) ArrayResize.resize(gloss, newCapacity);
        }

        /**
         * Runs when clear finds next at 1024 entries or more; dropping these arrays as well keeps
         * them the same length as next.
         */
        protected void shrink() {
            super.shrink();
            this.startIndex = EMPTY_INT_ARRAY;
            this.endIndex = EMPTY_INT_ARRAY;
            this.gloss = EMPTY_GLOSS_COLLECTION_ARRAY;
        }

        public int startIndex(int node) {
            return startIndex[node];
        }

        public int endIndex(int node) {
            return endIndex[node];
        }

        public GlossCollection gloss(int node) {
            return gloss[node];
        }

        public int length(int node) {
            return endIndex[node] - startIndex[node];
        }
    }


    protected static final GlossCollection[] EMPTY_GLOSS_COLLECTION_ARRAY =
        new GlossCollection[0];

    /**
     * True only when the system property com.ibm.dltj.trellis.debug is exactly "1", read once when
     * the class loads.
     */
    protected static final boolean DEBUG =
        "1".equals(System.getProperty("com.ibm.dltj.trellis.debug"));

    protected final ElementList elementList = new ElementList();

    /**
     * Absolute offsets of the covered span: startIndex is the base subtracted to get bucket
     * numbers, and endIndex is the furthest element end seen so far; equal values mean the trellis
     * is empty.
     */
    protected int startIndex;
    protected int endIndex;

    protected final GlossFilter filter;

    /**
     * The default filter's accept returns true for any gloss.
     */
    protected AbstractTrellis() {

        this(new DefaultGlossFilter());
    }

    protected AbstractTrellis(final GlossFilter filter) {

        super();

        this.filter = filter;
    }

    /**
     * Setting both ends to the same offset leaves the trellis empty with its base fixed.
     */
    public void init(int startIndex) {

        this.endIndex = startIndex;
        this.startIndex = startIndex;
    }

    public void clear() {

        // Zeroes buckets 0 to endIndex - startIndex, one for each start offset in the span, so it
        // must run before the offsets are reset below.
        elementList.clear(endIndex - startIndex + 1);

        endIndex = 0;
        startIndex = 0;
    }

    public int getStartIndex() {

        return startIndex;
    }

    public int getEndIndex() {

        return endIndex;
    }

    /**
     * Returns true when asked about an end other than the furthest one, for example 5 against a
     * trellis reaching 8; an empty trellis is never ambiguous.
     */
    public boolean isAmbiguous(final int endIndex) {

        if (isEmpty()) return false;

        return this.endIndex != endIndex;
    }

    public boolean isEmpty() {

        return startIndex == endIndex;
    }

    public void addElement(final int startIndex, final int endIndex,
        final GlossCollection gloss) {

        // The span only widens here, so endIndex stays the largest end added.
        if (this.endIndex < endIndex) this.endIndex = endIndex;

        // The element is stored first, and its new edge number is appended to the bucket for its
        // start relative to startIndex, so each bucket keeps insertion order.
        this.elementList.chainUp(
            startIndex - this.startIndex,
            this.elementList.addElement(startIndex, endIndex, gloss)
        );
    }

    /**
     * Returns the glosses of elements that start at startIndex and end exactly at endIndex, in
     * insertion order, or the shared empty array when none match.
     */
    public GlossCollection[] getElement(final int startIndex,
        final int endIndex) {

        final int startIndex_ = startIndex - this.startIndex;

        int count = 0;

        // consecutive entries sharing the same gloss are taken only once
        GlossCollection previous = null;

        // The first pass only counts matches so that the result array is sized exactly; the second
        // pass repeats the same test to fill it.
        for (
            int startIndex__ = elementList.head(startIndex_);
            startIndex__ != 0;
            startIndex__ = elementList.next(startIndex__)
        ) {

            // Duplicates are compared by reference and only against the last accepted gloss, so a
            // bucket holding A, A, B, A yields A, B, A.
            if (endIndex == elementList.endIndex[startIndex__]
                && previous != elementList.gloss[startIndex__]) {

                previous = elementList.gloss[startIndex__];
                count++;
            }
        }

        if (count == 0) return EMPTY_GLOSS_COLLECTION_ARRAY;

        final GlossCollection[] array = new GlossCollection[count];

        int index = 0;

        // Reset so the second pass accepts exactly the entries the first pass counted.
        previous = null;

        for (
            int startIndex__ = elementList.head(startIndex_);
            startIndex__ != 0;
            startIndex__ = elementList.next(startIndex__)
        ) {

            if (endIndex == elementList.endIndex[startIndex__]
                && previous != elementList.gloss[startIndex__]) {

                previous = elementList.gloss[startIndex__];
                array[index++] = elementList.gloss[startIndex__];
            }
        }

        return array;
    }

    /**
     * Copies every element of the other trellis that starts in [startIndex, endIndex) and does not
     * end past endIndex, chaining each copy under its start position relative to this trellis's
     * own startIndex.
     */
    public void append(final Trellis trellis, 
        int startIndex, final int endIndex) {

        // A trellis of any other class makes this cast throw ClassCastException.
        final StateTrellis trellis_ = (StateTrellis) trellis;

        if (this.endIndex < endIndex) this.endIndex = endIndex;

        while (startIndex < endIndex) {

            // Bucket numbers are relative to each trellis's own base, so the source bucket is
            // found with the source's startIndex.
            for (
                int startIndex_ = trellis_.elementList.head(startIndex -
                    trellis_.startIndex),
                endIndex_,
                index;
                startIndex_ != 0;
                startIndex_ = trellis_.elementList.next(startIndex_)
            ) {

                index = trellis_.elementList.startIndex[startIndex_];
                endIndex_ = trellis_.elementList.endIndex[startIndex_];

                // With endIndex 6, an element spanning 4 to 7 is skipped while one spanning 4 to 6
                // is copied.
                if (endIndex >= endIndex_) {

                    elementList.chainUp(
                        startIndex - this.startIndex,
                        elementList.addElement(index, endIndex_,
                            trellis_.elementList.gloss[startIndex_])
                    );
                }
            }

            startIndex++;
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void terminate() {
    }

    public abstract EdgeListElement process() throws DLTException;

    protected abstract void extract() throws DLTException;
}
