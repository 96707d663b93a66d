package com.ibm.dltj.parser.impl;

import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.parser.ParsingStream;

/**
 * <p>
 * A {@link ParsingStream} that does nothing.
 * Nothing is done with the tokens and nothing is present if the LPIs are asked for.
 * </p>
 *
 */

public class SilentParsingStream implements ParsingStream {

    /**
     * Every event is dropped, so this can stand as a sink where output is not wanted.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n" +
            "\n";
    }

    public SilentParsingStream () { }
        
    // (inherit doc)
    public void close() {
        // extra Empty Block
    }

    // (inherit doc)
    public void createStd( int srcLen,
                      int begin,
                      int end,
                      GlossCollection glossCollection)
    {
        // extra Empty Block
    }

    // (inherit doc)
    public void createUnknown( int srcLen, int begin, int end, int wordClass) {
        // extra Empty Block
    }

    // (inherit doc)
    public void createBreakpoint( int srcLen, int begin, int breakPointClass) {
        // extra Empty Block
    }

    // (inherit doc)
    public void createPunctuation( int srcLen, int begin, int end, int flags) {
        // extra Empty Block
    }

    // (inherit doc)
    public void reset(UniLexAnalyzer nen) {
        // extra Empty Block
    }

    // (inherit doc)
    public int startGroup( int srcLen, int begin, int end) {
        // No group is made, so 0 is returned as a placeholder id.
        return 0;
    }

    // (inherit doc)
    public void closeGroup(int groupId) {
        // extra Empty Block
    }

    // (inherit doc)
    public void fork() {
        // extra Empty Block
    }
    
    // (inherit doc)
    public void addToFork() {
        // extra Empty Block
    }

    // (inherit doc)
    public void mergeRoutes(int groupId) {
        // extra Empty Block
    }
}
