/*
 * Wraps a ClassificationParsingStream and forwards token, group, fork and reset calls to it. The
 * one call it changes is createUnknown. Instead of passing an int word class on, it looks up the
 * token's span in the analyzer's dictionary through the break iterator. It then copies the
 * classification codes of the first gloss found into a WordClasses object and hands that object to
 * the wrapped stream. A character iterator over the source text is kept so each lookup can be
 * placed at the token start, and reset replaces it with a fresh copy.
 */
package com.ibm.dltj.parser.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.classificationcodeslist.WordClasses;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ClassificationMWUParsingStream;
import com.ibm.dltj.parser.ClassificationParsingStream;
import com.ibm.dltj.parser.MWUParsingStream;

import java.text.CharacterIterator;

/**
 * An implementation of {@link ClassificationMWUParsingStream}
 *
 */

public class ClassificationMWUParsingStreamImpl implements
        MWUParsingStream {

    public static final String COPYRIGHT =
        "\n\n(C) Copyright Sample Vendor 2003, 2009.\n" +
        "\n";

    private UniLexAnalyzer uniLex;
    private ClassificationParsingStream cParsingStream;
    /**
     * Moved to each unknown token's start before the lookup; replaced by a clone on reset.
     */
    private CharacterIterator ci;
    private MatchBuffer mb = new MatchBuffer();
    /**
     * Replaced by a new instance on every createUnknown call, so it only ever holds the codes of
     * the latest unknown token.
     */
    WordClasses wordClasses;

    public ClassificationMWUParsingStreamImpl(UniLexAnalyzer uniLex, ClassificationParsingStream cParsingStream) {
        this.uniLex = uniLex;
        this.cParsingStream = cParsingStream;
        wordClasses = new WordClasses();
        ci = uniLex.getSourceText();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ClassificationParsingStream#addToFork()
     */
    public void addToFork() {
        cParsingStream.addToFork();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ClassificationParsingStream#close()
     */
    public void close() {
        cParsingStream.close();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ClassificationParsingStream#closeGroup(int)
     */
    public void closeGroup(int groupId) {
        cParsingStream.closeGroup(groupId);

    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ClassificationParsingStream#createBreakpoint(int, int, int)
     */
    public void createBreakpoint(int srcLen, int begin, int breakPointClass) {
        cParsingStream.createBreakpoint(srcLen, begin, breakPointClass);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ClassificationParsingStream#createPunctuation(int, int, int, int)
     */
    public void createPunctuation(int srcLen, int begin, int end,
            int flags) {
        cParsingStream.createPunctuation(srcLen, begin, end, flags);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ClassificationParsingStream#createStd(int, int, int, com.ibm.dltj.GlossCollection)
     */
    public void createStd(int srcLen, int begin, int end,
            GlossCollection glossCollection) {
        cParsingStream.createStd(srcLen, begin, end, glossCollection);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ClassificationParsingStream#fork()
     */
    public void fork() {
        cParsingStream.fork();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ClassificationParsingStream#mergeRoutes(int)
     */
    public void mergeRoutes(int groupId) {
        cParsingStream.mergeRoutes(groupId);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ClassificationParsingStream#reset(com.ibm.dltj.UniLexAnalyzer)
     */
    public void reset(UniLexAnalyzer nen) {
        cParsingStream.reset(nen);
        // Cloning gives this stream its own iterator, so the setIndex in createUnknown cannot move
        // the position of the iterator the new analyzer hands out.
        ci = (CharacterIterator) nen.getSourceText().clone();
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.ClassificationParsingStream#startGroup(int, int, int)
     */
    public int startGroup(int srcLen, int begin, int end) {
        return cParsingStream.startGroup(srcLen, begin, end);
    }

    /**
     * The wordClass argument is not passed on; the classes come from the dictionary entry for the
     * span instead. The span must lie within the source text with begin no greater than end, since
     * the lookup reads end - begin characters from begin.
     */
    public void createUnknown(int srcLen, int begin, int end, int wordClass) {

        wordClasses = new WordClasses();
        GlossCollection gc = null;

        // lookupWord is given the iterator and a length rather than two offsets, so the iterator
        // is first moved to the token start; for begin 4 and end 9 it reads 5 characters.
        ci.setIndex(begin);
        
        try {
            gc = uniLex.getBreakIterator().lookupWord(ci, end - begin);
        } catch (DLTException e) {
            // This method declares no checked exceptions, so a DLTException is rethrown inside an
            // unchecked exception that keeps it as the cause.
            throw new UnsupportedOperationException(e);

        }

        // Assumes the lookup returned a collection whose first gloss is a TokenClassGloss; a null
        // result or a gloss of another type makes this line throw.
        TokenClassGloss glossClass = (TokenClassGloss) gc.getFirst().getGloss();
        wordClasses.setClassificationCodes(glossClass);

        // Calls the wrapped stream's overload that takes a WordClasses object rather than an int
        // class.
        cParsingStream.createUnknown(srcLen, begin, end, wordClasses);

    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.parser.MWUParsingStream#createMWU(int, int, int, com.ibm.dltj.Gloss)
     */
    public void createMWU(int srcLen, int begin, int end, Gloss gloss) {
        ((ClassificationMWUParsingStream) cParsingStream).createMWU(srcLen, begin, end, gloss);
    }

}
