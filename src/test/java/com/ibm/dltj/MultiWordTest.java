package com.ibm.dltj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;
import com.ibm.dltj.parser.MWUParsingStream;
import com.ibm.dltj.parser.ParsingStream;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;

import org.junit.Test;

/**
 * Job A6: multi-word units reported by Session.processTextMW from the three kinds of multi-word
 * dictionaries.
 */
public class MultiWordTest {

    /**
     * Offsets: "a hot dog" is 6-15, "hot dog" 8-15 and "New York" 19-27.
     */
    private static final String TEXT = "I ate a hot dog in New York.";

    /** A text whose units end at a sentence break, and a unit across a paragraph break. */
    private static final String BREAKS = "hot dog. New\n\nYork";

    /**
     * Writes the events a plain caller's stream receives as one line: tokens as their text, a
     * sentence break as "/", a paragraph break as "//".
     */
    static class Recorder implements ParsingStream {
        final StringBuilder events = new StringBuilder();
        /**
         * Set only by reset, so every create call relies on reset having run first.
         */
        CharacterIterator text;

        void add(String event) {
            events.append(events.length() == 0 ? "" : " ").append(event);
        }
        void token(int begin, int end) {
            StringBuilder token = new StringBuilder();
            for (int i = begin; i < end; i++) {
                token.append(text.setIndex(i));
            }
            add(token.toString());
        }
        public void createStd(int p, int begin, int end, GlossCollection glosses) {
            token(begin, end);
        }
        public void createUnknown(int p, int begin, int end, int wordClass) {
            token(begin, end);
        }
        public void createPunctuation(int p, int begin, int end, int type) {
            token(begin, end);
        }
        public void createBreakpoint(int p, int position, int type) {
            // Type 2 is a sentence break, and any other type is written as a paragraph break.
            add(type == 2 ? "/" : "//");
        }
        public void reset(UniLexAnalyzer lex) {
            text = lex.getSourceText();
        }
        public void close() {}
        /**
         * Groups, forks and routes are ignored, so only tokens, breaks and units reach the events.
         */
        public int startGroup(int p, int begin, int end) { return 0; }
        public void closeGroup(int group) {}
        public void fork() {}
        public void addToFork() {}
        public void mergeRoutes(int routes) {}
    }

    /** Also writes each multi-word unit, as "[begin-end lemma]". */
    static class MWURecorder extends Recorder implements MWUParsingStream {
        public void createMWU(int p, int begin, int end, Gloss gloss) {
            try {
                // The gloss must be a LemmaGenerator, otherwise the cast fails the test.
                add("[" + begin + "-" + end + " " + ((LemmaGenerator) gloss).getLemma(text, begin, end) + "]");
            } catch (DLTException e) {
                // createMWU declares no checked exception, so a failed lemma surfaces as an
                // AssertionError.
                throw new AssertionError(e);
            }
        }
    }

    /** "hot" and "dog" as words of a dictionary; the other words of the text are unknown. */
    private static Dictionary words() throws DLTException {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(1, "en");
        d.registerType(11, "en");
        d.registerType(15, "en");
        for (String word : new String[] {"hot", "dog"}) {
            d.addWord(word, d.addMorphGloss(new Gloss[] {d.addLemmaGloss(word), d.addFeatureSetGloss(3, 1, 0, 0)}));
        }
        return d;
    }

    /**
     * Runs the text through a session on the dictionaries (old-style multi-word ones in mwOld)
     * and returns what the stream got; boundary 0 takes processTextMW without boundary and style.
     */
    private static String process(Recorder recorder, String text, int boundary, int style,
                                  Dictionary[] mwOld, Dictionary... dictionaries) throws DLTException {
        Session session = new Session(Locale.ENGLISH);
        // Old-style dictionaries are set only when given, and before open.
        if (mwOld != null) {
            session.setDictionaries(dictionaries, null, mwOld);
        }
        session.open(dictionaries, 0, 1, 0);
        // Boundary 0 takes the two-argument overload, where style is not used.
        if (boundary == 0) {
            session.processTextMW(new StringCharacterIterator(text), recorder);
        } else {
            session.processTextMW(new StringCharacterIterator(text), recorder, boundary, style);
        }
        session.close();
        return recorder.events.toString();
    }

    /** A new-style dictionary: each unit added with addMWU, its words split at the spaces. */
    private static Dictionary newStyle(String... units) throws DLTException {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(11, "en");
        for (String unit : units) {
            // Words are split at single spaces, for example "New York" into {"New", "York"}.
            d.addMWU(unit.split(" "), d.addLemmaGloss(unit));
        }
        return d;
    }

    /** New-style entries made with addMWU, for each output style and boundary. */
    @Test
    public void addMWUEntriesGiveTheirUnits() throws Exception {
        Dictionary[] dictionaries = {words(), newStyle("hot dog", "New York")};
        // by default, the longest units before their tokens, within a sentence
        assertEquals("I ate a [8-15 hot dog] hot dog in [19-27 New York] New York . / //",
            process(new MWURecorder(), TEXT, 0, 0, null, dictionaries));

        // with "a hot dog" over "hot dog", each style gives other units or another order
        Dictionary[] overlapping = {words(), newStyle("hot dog", "a hot dog", "New York")};
        String[] expected = {
            // as met: all units, after their last token
            "I ate a hot dog in New York . [6-15 a hot dog] [8-15 hot dog] [19-27 New York] / //",
            // longest only: the longest units, in place of their tokens
            "I ate [6-15 a hot dog] in [19-27 New York] . / //",
            // logical order: all units, before their tokens
            "I ate [6-15 a hot dog] [8-15 hot dog] a hot dog in [19-27 New York] New York . / //",
            // longest units and tokens
            "I ate [6-15 a hot dog] a hot dog in [19-27 New York] New York . / //",
        };
        // expected is indexed by style - 1, so the styles must run from 1 to 4 in this order.
        for (int style = Session.MW_STYLE_AS_MET; style <= Session.MW_STYLE_LONGEST_MW_AND_TOKENS; style++) {
            assertEquals(expected[style - 1], process(new MWURecorder(), TEXT, Session.MW_BOUNDARY_SENTENCE, style, null, overlapping));
        }

        // units come out at the boundary, and only the end of the text lets one span a paragraph
        assertEquals("hot dog . [0-7 hot dog] / New / // York / //",
            process(new MWURecorder(), BREAKS, Session.MW_BOUNDARY_SENTENCE, Session.MW_STYLE_AS_MET, null, dictionaries));
        assertEquals("hot dog . / New / [0-7 hot dog] // York / //",
            process(new MWURecorder(), BREAKS, Session.MW_BOUNDARY_PARAGRAPH, Session.MW_STYLE_AS_MET, null, dictionaries));
        // At the end boundary "New York" spans the paragraph break: "New" 9-12, "\n\n" 12-14,
        // "York" 14-18.
        assertEquals("hot dog . / New / // York / // [0-7 hot dog] [9-18 New York]",
            process(new MWURecorder(), BREAKS, Session.MW_BOUNDARY_END, Session.MW_STYLE_AS_MET, null, dictionaries));
    }

    /** Builds an old-style unit: an element gloss for each word, all pointing to the unit. */
    private static void addUnit(Dictionary d, String... words) throws DLTException {
        MWElementGloss[] elements = new MWElementGloss[words.length];
        for (int i = 0; i < words.length; i++) {
            // Only the first element is marked true.
            elements[i] = new MWElementGloss(i == 0, false);
        }
        // The unit needs the element array before it exists, so the elements link back to it
        // afterwards.
        MWUGloss unit = new MWUGloss(d.addLemmaGloss(String.join(" ", words)), elements);
        for (int i = 0; i < words.length; i++) {
            elements[i].addMWU(unit);
        }
        // The unit goes under type 56 and the elements under 55, matching oldStyle's registered
        // types.
        d.addGloss(56, unit);
        for (int i = 0; i < words.length; i++) {
            d.addWord(words[i], d.addGloss(55, elements[i]));
        }
    }

    private static Dictionary oldStyle() throws DLTException {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(11, "en");
        d.registerType(55, "en");
        d.registerType(56, "en");
        addUnit(d, "hot", "dog");
        addUnit(d, "New", "York");
        return d;
    }

    private static Dictionary namedTokens() throws DLTException {
        DictionaryInfo info = new DictionaryInfo();
        info.setAffectsTokenization(-1);
        Dictionary d = Dictionary.createDictionary(info);
        d.registerType(11, "en");
        // Each key is two words with a space, unlike the new style's addMWU word arrays.
        d.addWord("hot dog", d.addLemmaGloss("hot dog"));
        d.addWord("New York", d.addLemmaGloss("New York"));
        return d;
    }

    /**
     * Old-style MWElementGloss/MWUGloss entries: a unit comes out before the token that ends it,
     * whether its words are in a dictionary ("hot dog") or unknown ("New York").
     */
    @Test
    public void oldStyleEntriesGiveTheirUnits() throws Exception {
        assertEquals("I ate a hot [8-15 hot dog] dog in New [19-27 New York] York . / //",
            process(new MWURecorder(), TEXT, 0, 0, new Dictionary[] {oldStyle()}, words()));
    }

    /** Named-token entries: units come out at the boundary, the end of the text included. */
    @Test
    public void namedTokenEntriesGiveTheirUnits() throws Exception {
        Dictionary[] dictionaries = {words(), namedTokens()};
        assertEquals("I ate a hot dog in New York . [8-15 hot dog] [19-27 New York] / //",
            process(new MWURecorder(), TEXT, 0, 0, null, dictionaries));

        assertEquals("hot dog . [0-7 hot dog] / New / // York / //",
            process(new MWURecorder(), BREAKS, Session.MW_BOUNDARY_SENTENCE, Session.MW_STYLE_AS_MET, null, dictionaries));
        assertEquals("hot dog . / New / [0-7 hot dog] // York / //",
            process(new MWURecorder(), BREAKS, Session.MW_BOUNDARY_PARAGRAPH, Session.MW_STYLE_AS_MET, null, dictionaries));
        // Unlike new-style entries at 440, no named-token unit spans the paragraph break even at
        // the end.
        assertEquals("hot dog . / New / // York / // [0-7 hot dog]",
            process(new MWURecorder(), BREAKS, Session.MW_BOUNDARY_END, Session.MW_STYLE_AS_MET, null, dictionaries));
    }

    /**
     * Old- and new-style entries together: a unit from the old-style ones waits behind the tokens
     * held back for the new-style ones, and stays within its sentence.
     */
    @Test
    public void oldAndNewStyleUnitsLeaveInOrder() throws Exception {
        Dictionary old = oldStyle();
        addUnit(old, "took", "part");
        // "took part" is 5-14, "the race" 18-26 and "hot dog" 38-45.
        assertEquals("Mary took [5-14 took part] part in [18-26 the race] the race . / She ate a hot [38-45 hot dog] dog . / //",
            process(new MWURecorder(), "Mary took part in the race. She ate a hot dog.", 0, 0,
                new Dictionary[] {old}, words(), newStyle("the race")));
    }

    /** A caller's stream that takes no units gets the tokens alone from all three kinds. */
    @Test
    public void aPlainStreamGetsTheTokensOnly() throws Exception {
        assertEquals("I ate a hot dog in New York . / //",
            process(new Recorder(), TEXT, 0, 0, new Dictionary[] {oldStyle()}, words(), newStyle("hot dog"), namedTokens()));
    }

    /** A decorator for old-style entries needs a stream and a dictionary. */
    @Test
    public void decoratorNeedsAStreamAndADictionary() throws Exception {
        try {
            // A null stream is refused with the "cannot.nullstream" message.
            new MWDecorator(new Dictionary[] {oldStyle()}, null);
            fail();
        } catch (DLTException e) {
            assertEquals(Messages.getString("cannot.nullstream"), e.getMessage());
        }
        try {
            // An empty dictionary array is refused too, even with a stream.
            new MWDecorator(new Dictionary[0], new MWURecorder());
            fail();
        } catch (DLTException e) {
            assertEquals(Messages.getString("error.dict.multiword"), e.getMessage());
        }
    }
}
