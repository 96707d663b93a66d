package com.ibm.dltj.parser.impl;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.Messages;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.ParsingStream;

import java.util.LinkedList;

/**
 *
 * Builds a linked list of {@link LPI}s as requested by calls to the interface.
 * The linked list may be retrieved by the caller using the method {@link #getFirst()}.
 *
 */

public class SimpleParsingStream implements ParsingStream {

    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n" +
            "\n";
    }

    /**
     * A dummy head StdLPI, so appending never needs a null check; real tokens start at first.next.
     */
    LPI first = new StdLPI();

    // the last LPI in the chain
    LPI lps = first;

    LinkedList groupStack = new LinkedList();

    // (inherit doc)
    /**
     * This implementation actually does nothing...
     */
    public void close() {}

    // (inherit doc)
    public void createStd(int srcLen, int begin, int end, GlossCollection glossCollection)
    {
        StdLPI lpi = new StdLPI();
        lpi.begin = begin;
        lpi.end = end;

        // Zero-length or reversed spans are rejected, but only after lpi is built and before it is
        // linked, so the chain stays as it was.
        if(begin>=end) throw new IllegalArgumentException(Messages.getString("lpi.start")); //$NON-NLS-1$

        lpi.glossCollection = glossCollection;

        lps.next = lpi;
        lps = lpi;
    }

    // (inherit doc)
    public void createUnknown(int srcLen, int begin, int end, int wordClass) {

        UnknownLPI lpi = new UnknownLPI();
        lpi.begin = begin;
        lpi.end = end;
        lpi.clss = wordClass;
        lps.next = lpi;
        lps = lpi;
    }

    // (inherit doc)
    public void createPunctuation(int srcLen, int begin, int end, int flags) {
        PunctLPI lpi = new PunctLPI();
        lpi.begin = begin;
        lpi.end = end;
        lpi.flags = flags;
        lps.next = lpi;
        lps = lpi;
    }

    // (inherit doc)
    public void createBreakpoint(int srcLen, int begin, int breakPointClass)
    {
        // Goes through the constructor so end is set equal to begin.
        BreakLPI lpi = new BreakLPI(srcLen, begin, breakPointClass);
        lps.next = lpi;
        lps = lpi;
        }

    // (inherit doc)
    public void reset(UniLexAnalyzer nen) {
        // Drops the old chain; earlier getFirst results still point to it.
        first = new StdLPI();
        lps = first;
        groupStack.clear();
    }

    // (inherit doc)
    public int startGroup(
        int        begin,
        int        end,
        int        gType)
    {
        // The analyzers pass the span and type of the group, which comes before its parts.
        GroupLPI lpi = new GroupLPI(0, begin, end, gType);
        lps.next = lpi;
        lps = lpi;
        groupStack.addLast(lpi);

        // The id is the depth of the group: 1 for a group that is not inside another.
        return groupStack.size();
    }

    // (inherit doc)
    public void closeGroup(int groupId) {
        // Ends the group and any still open inside it.
        while (!groupStack.isEmpty() && groupStack.size() >= groupId) {
            groupStack.removeLast();
        }
    }

    // (inherit doc)
    public void fork() {
    }

    // (inherit doc)
    public void addToFork() {
    }

    // (inherit doc)
    public void mergeRoutes(int groupId) {
    }

    /**
     * Return the first LPI that was added to this ParsingStream.
     * @return the first LPI that was created
     */
    public LPI getFirst() {
        // Returns the dummy head; callers should start from getFirst().next.
        return first;
    }
}
