package com.ibm.dltj;

import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.ParsingStream;

/*******************************************************************************
 * <p>
 * A {@link ParsingStream} decorator for Japanese that joins inflection pieces
 * to the word they follow. A word piece whose morphology glosses do not start
 * a phrase (see {@link JaMorphGloss#getPhraseStart()}) extends the word held
 * before it, which keeps its own glosses; the held word is sent on when a
 * phrase start, any other event or {@link #close()} arrives.
 * </p>
 */
final class InflectionParsingStreamJa implements ParsingStream {

    /** The stream the joined tokens go to. */
    private final ParsingStream next;

    /** The held word: first argument, span and glosses of its createStd call. */
    private int heldSrcLen;
    /**
     * -1 means no word is held; the other held fields are then unused.
     */
    private int heldStart = -1;
    private int heldEnd;
    private GlossCollection heldGlosses;

    /**************************************************************************
     * Constructor for InflectionParsingStreamJa.
     *
     * @param next
     *            the {@link ParsingStream} that receives the joined tokens
     *
     *************************************************************************/
    InflectionParsingStreamJa(ParsingStream next) {
        this.next = next;
    }

    /**
     * Sends the held word on, if any.
     */
    private void flush() {
        if (heldStart >= 0) {
            next.createStd(heldSrcLen, heldStart, heldEnd, heldGlosses);
            heldStart = -1;
            heldGlosses = null;
        }
    }

    /**
     * A piece starts a phrase unless it has Japanese morphology glosses and
     * none of them starts a phrase.
     */
    private static boolean startsPhrase(GlossCollection glosses) {
        boolean morph = false;
        if (glosses != null) {
            for (GlossListElement gle = glosses.first; gle != null; gle = gle.next) {
                Gloss g = gle.gloss;
                // A MidGloss may wrap the morphology gloss, so it is unwrapped first.
                if (g instanceof MidGloss)
                    g = ((MidGloss) g).getGloss(JaMorphGloss.class);
                if (g instanceof JaMorphGloss) {
                    // One phrase-starting gloss is enough, whatever the others say.
                    if (((JaMorphGloss) g).getPhraseStart() == 1)
                        return true;
                    morph = true;
                }
            }
        }
        // A piece with no glosses, or with no Japanese morphology gloss, starts a phrase.
        return !morph;
    }

    // javadoc inherited
    public void createStd(int srcLen, int start, int end, GlossCollection glosses) {
        // An inflection piece right after the held word only extends it.
        if (heldStart >= 0 && start == heldEnd && !startsPhrase(glosses)) {
            // Only the end moves; the first piece's srcLen and glosses stay with the joined token.
            heldEnd = end;
            return;
        }
        // The held word goes out before the new one is held, which keeps the tokens in order.
        flush();
        heldSrcLen = srcLen;
        heldStart = start;
        heldEnd = end;
        heldGlosses = glosses;
    }

    // javadoc inherited
    public void createUnknown(int srcLen, int start, int end, int wordClass) {
        // Every other event flushes first, so the held word never arrives after a later event.
        flush();
        next.createUnknown(srcLen, start, end, wordClass);
    }

    // javadoc inherited
    public void createBreakpoint(int srcLen, int position, int breakPointClass) {
        flush();
        next.createBreakpoint(srcLen, position, breakPointClass);
    }

    // javadoc inherited
    public void createPunctuation(int srcLen, int start, int end, int type) {
        flush();
        next.createPunctuation(srcLen, start, end, type);
    }

    // javadoc inherited
    public void close() {
        flush();
        next.close();
    }

    /**
     * Drops any held word. The wrapped stream is not reset again: the analyzer
     * has reset it just before wrapping it.
     */
    public void reset(UniLexAnalyzer lex) {
        heldStart = -1;
        heldGlosses = null;
    }

    // javadoc inherited
    public int startGroup(int srcLen, int start, int end) {
        flush();
        return next.startGroup(srcLen, start, end);
    }

    // javadoc inherited
    public void closeGroup(int group) {
        flush();
        next.closeGroup(group);
    }

    // javadoc inherited
    public void fork() {
        flush();
        next.fork();
    }

    // javadoc inherited
    public void addToFork() {
        flush();
        next.addToFork();
    }

    // javadoc inherited
    public void mergeRoutes(int entry) {
        flush();
        next.mergeRoutes(entry);
    }
}
