package com.ibm.dltj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.dltj.classificationcodeslist.WordClasses;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.ClassificationParsingStream;
import com.ibm.dltj.parser.LemmaParsingStream;
import com.ibm.dltj.parser.RBBICategory;
import com.ibm.dltj.parser.impl.BreakLPI;
import com.ibm.dltj.parser.impl.GroupLPI;
import com.ibm.dltj.parser.impl.LPI;
import com.ibm.dltj.parser.impl.PunctLPI;
import com.ibm.dltj.parser.impl.StdLPI;
import com.ibm.dltj.parser.impl.UnknownLPI;

import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * Jobs A1-A5 and A12: text analysed by a session on dictionaries built in code, with the default
 * break rules.
 */
public class TextAnalysisTest {

    /**
     * A word dictionary; each entry is a surface, its lemma and the BOFA bits of its feature set
     * (1 alone, 2 beginning, 4 middle, 8 end of a compound).
     */
    private static Dictionary words(Object... entries) throws DLTException {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(1, "nl");
        d.registerType(11, "nl");
        d.registerType(15, "nl");
        // Entries come in triples of surface, lemma and BOFA bits. A length that is not a multiple
        // of three throws ArrayIndexOutOfBoundsException, and wrong types throw
        // ClassCastException.
        for (int i = 0; i < entries.length; i += 3) {
            d.addWord((String) entries[i], d.addMorphGloss(new Gloss[] {
                d.addLemmaGloss((String) entries[i + 1]),
                d.addFeatureSetGloss(3, (Integer) entries[i + 2], 0, 0) }));
        }
        return d;
    }

    private static Session open(String locale, int hints, Dictionary... dictionaries) throws DLTException {
        Session session = new Session(new Locale(locale));
        session.open(dictionaries, 0, hints, 0);
        return session;
    }

    /** Lists the items of an LPS: kind, offsets and the lemma, class or break type. */
    static List<String> items(LPS lps) throws DLTException {
        List<String> items = new ArrayList<String>();
        // Items form a linked list through next, which ends in null.
        for (LPI lpi = lps.getFirst(); lpi != null; lpi = lpi.next) {
            items.add(item(lpi));
        }
        return items;
    }

    /** One item: kind, offsets and the first lemma of a word, the class or the break type. */
    static String item(LPI lpi) throws DLTException {
        String item = lpi.getBegin() + "-" + lpi.getEnd();
        if (lpi instanceof StdLPI) {
            // Assumes the first gloss of every word item is a MidGloss; any other gloss type
            // throws ClassCastException.
            MidGloss gloss = (MidGloss) ((StdLPI) lpi).glossCollection.getFirst().getGloss();
            item = "std " + item + " " + gloss.getLemmaGloss().getLemma(null, 0, 0);
        } else if (lpi instanceof UnknownLPI) {
            item = "unknown " + item + " " + ((UnknownLPI) lpi).clss;
        } else if (lpi instanceof PunctLPI) {
            item = "punct " + item;
        } else if (lpi instanceof BreakLPI) {
            // A break has no extent, so only its position is shown.
            item = "break " + lpi.getBegin() + " " + ((BreakLPI) lpi).breakType;
        } else if (lpi instanceof GroupLPI) {
            item = "group " + item + " " + ((GroupLPI) lpi).gType;
        }
        // An item of any other kind keeps only its offsets.
        return item;
    }

    /** Records the events a caller's stream receives. */
    static class Recorder implements LemmaParsingStream, ClassificationParsingStream {
        final List<String> events = new ArrayList<String>();

        public void createStd(int p, int begin, int end, GlossCollection glosses) {
            events.add("std " + begin + "-" + end);
        }
        public void createStd(int p, int begin, int end, String lemma, Gloss gloss) {
            events.add("lemma " + begin + "-" + end + " " + lemma);
        }
        public void endLemma() {
            events.add("end");
        }
        public void createUnknown(int p, int begin, int end, int wordClass) {
            events.add("unknown " + begin + "-" + end + " " + wordClass);
        }
        public void createUnknown(int p, int begin, int end, WordClasses classes) {
            events.add("unknown " + begin + "-" + end + " " + Arrays.toString(classes.getRuleStatusVec()));
        }
        public void createPunctuation(int p, int begin, int end, int type) {
            events.add("punct " + begin + "-" + end);
        }
        public void createBreakpoint(int p, int position, int type) {
            events.add("break " + position + " " + type);
        }
        public void close() {
            events.add("close");
        }
        /**
         * Group calls are ignored here and startGroup returns 0; the subclass in A2 records them.
         */
        public void reset(UniLexAnalyzer lex) {}
        public int startGroup(int p, int begin, int end) { return 0; }
        public void closeGroup(int group) {}
        public void fork() {}
        public void addToFork() {}
        public void mergeRoutes(int routes) {}
    }

    private static final String TEXT = "huizen xyzzy, boot.\n\nhuis";

    /** A1: words, an unknown word, punctuation, sentence and paragraph breaks. */
    @Test
    public void processTextGivesTheItemsOfTheText() throws Exception {
        Session session = open("nl", 1, words("huis", "huis", 1, "huizen", "huis", 1, "boot", "boot", 1));

        // Break type 2 follows the period at 19 and type 1 follows the blank line at 21. Both
        // types also fall at the end of the text, at 25.
        assertEquals(Arrays.asList(
            "std 0-6 huis", "unknown 7-12 " + RBBICategory.TOKEN_TYPE_WORD, "punct 12-13",
            "std 14-18 boot", "punct 18-19", "break 19 2", "break 21 1",
            "std 21-25 huis", "break 25 2", "break 25 1"),
            items(session.processText(TEXT)));

        // the same text handed over in a buffer at an offset: only that part is analysed, and
        // the offsets stay those of the buffer
        Recorder recorder = new Recorder();
        // The prefix "xyzzy " is 6 chars, so each expected offset is TEXT's plus 6, e.g. huizen
        // 0-6 becomes 6-12.
        char[] buffer = ("xyzzy " + TEXT).toCharArray();
        session.processTextBuffered(buffer, 6, TEXT.length(), recorder);
        assertEquals(Arrays.asList(
            "std 6-12", "unknown 13-18 " + RBBICategory.TOKEN_TYPE_WORD, "punct 18-19",
            "std 20-24", "punct 24-25", "break 25 2", "break 27 1",
            "std 27-31", "break 31 2", "break 31 1", "close"), recorder.events);
        session.close();
    }

    /** A2: lemmas reach the caller's stream, delayed to the sentence break, and so does close. */
    @Test
    public void lemmaStreamsGetLemmasAndClose() throws Exception {
        // a word glossed by a lemma alone gives its lemma too
        Dictionary lemmas = Dictionary.createDictionary(new DictionaryInfo());
        lemmas.registerType(11, "nl");
        lemmas.addWord("boten", lemmas.addLemmaGloss("boot"));
        // The second dictionary registers only type 11 and glosses "boten" with a lemma alone.
        Session session = open("nl", 1, words("huizen", "huis", 1), lemmas);
        // Every lemma is followed by its own end event; breaks come after the last word, and close
        // comes last.
        List<String> expected = Arrays.asList(
            "lemma 0-6 huis", "end", "lemma 7-12 boot", "end", "break 12 2", "break 12 1", "close");

        Recorder recorder = new Recorder();
        // Recorder implements both stream interfaces, so the cast is needed to pick the lemma
        // overload; without it the call is ambiguous.
        session.processText(new StringCharacterIterator("huizen boten"), (LemmaParsingStream) recorder);
        assertEquals(expected, recorder.events);

        recorder = new Recorder();
        // Delayed processing must yield exactly the same events as direct processing.
        session.delayProcessedText(new StringCharacterIterator("huizen boten"), recorder);
        assertEquals(expected, recorder.events);
    }

    /**
     * A2: a word whose morph gloss has no lemma still reaches the lemma stream, with an empty
     * lemma, and a compound group is closed with the id the caller's stream gave for it, also when
     * delayed.
     */
    @Test
    public void lemmaStreamsGetWordsWithoutLemmaAndTheirGroupIds() throws Exception {
        // huis may only begin a compound (2) and boot may only end one (8), so huisboot splits
        // into huis and boot.
        Dictionary dictionary = words("huis", "huis", 2, "boot", "boot", 8);
        // kaas has a feature set but no lemma gloss, so it reaches the stream with the empty lemma
        // "lemma 0-4 ".
        dictionary.addWord("kaas", dictionary.addMorphGloss(new Gloss[] {
            dictionary.addFeatureSetGloss(3, 1, 0, 0) }));
        // Bit 1 turns on compound splitting (see A4).
        Session session = open("nl", 4 | 1, dictionary);
        // close group 7 shows that closeGroup gets the id startGroup returned; 7 differs from the
        // 0 of the plain recorder.
        List<String> expected = Arrays.asList("lemma 0-4 ", "end", "group",
            "lemma 5-9 huis", "end", "lemma 9-13 boot", "end", "close group 7",
            "break 13 2", "break 13 1", "close");
        for (boolean delayed : new boolean[] {false, true}) {
            // A fresh recorder for each pass, so the events of the first pass are not counted in
            // the second.
            Recorder recorder = new Recorder() {
                public int startGroup(int p, int begin, int end) { events.add("group"); return 7; }
                public void closeGroup(int group) { events.add("close group " + group); }
            };
            if (delayed) {
                session.delayProcessedText(new StringCharacterIterator("kaas huisboot"), recorder);
            } else {
                session.processText(new StringCharacterIterator("kaas huisboot"), (LemmaParsingStream) recorder);
            }
            assertEquals("delayed " + delayed, expected, recorder.events);
        }
    }

    /** A3: an unknown token carries the word classes of its break rule. */
    @Test
    public void classificationStreamsGetWordClasses() throws Exception {
        Session session = open("nl", 1, words("huis", "huis", 1));
        Recorder recorder = new Recorder();
        // The cast picks the classification overload, where an unknown token carries its rule
        // status vector instead of a single class.
        session.processText(new StringCharacterIterator("huis xyzzy"), (ClassificationParsingStream) recorder);
        assertEquals(Arrays.asList(
            "std 0-4", "unknown 5-10 [" + RBBICategory.TOKEN_TYPE_WORD + "]",
            "break 10 2", "break 10 1", "close"), recorder.events);
    }

    /**
     * A4: with hint bit 1 the default analyzer splits a compound into dictionary words whose
     * BOFA bits allow the order, after a group of the whole word; other orders and the hint left
     * out keep it unknown.
     */
    @Test
    public void compoundsAreSplitByTheirBofaBits() throws Exception {
        Dictionary dictionary = words("huis", "huis", 2, "boot", "boot", 8);
        String word = RBBICategory.TOKEN_TYPE_WORD + "";

        // The group covering the whole word comes before its parts.
        assertEquals(Arrays.asList("group 0-8 1", "std 0-4 huis", "std 4-8 boot", "break 8 2", "break 8 1"),
            items(open("nl", 1, dictionary).processText("huisboot")));
        // boot may only end and huis only begin a compound, so this order stays one unknown word.
        assertEquals(Arrays.asList("unknown 0-8 " + word, "break 8 2", "break 8 1"),
            items(open("nl", 1, dictionary).processText("boothuis")));
        assertEquals(Arrays.asList("unknown 0-8 " + word, "break 8 2", "break 8 1"),
            items(open("nl", 0, dictionary).processText("huisboot")));
    }

    /** Item 5: a filtering decomposer over two dictionaries gives each decomposition once. */
    @Test
    public void decompositionsFromTwoDictionariesComeOutOnce() throws Exception {
        Session session = open("ko", 1,
            words("huis", "huis", 2, "boot", "boot", 8, "hui", "hui", 2, "sboot", "sboot", 8),
            words("huisb", "huisb", 2, "oot", "oot", 8));
        // Decompositions come out per dictionary: huis+boot and hui+sboot from the first,
        // huisb+oot from the second, each only once.
        assertEquals(Arrays.asList("group 0-8 1", "std 0-4 huis", "std 4-8 boot", "std 0-3 hui", "std 3-8 sboot",
            "std 0-5 huisb", "std 5-8 oot", "break 8 2", "break 8 1"),
            items(session.processText("huisboot")));
    }

    /** A5: mode 1 guesses through a rules dictionary, mode 2 through the default transliterator. */
    @Test
    public void unknownWordsAreGuessed() throws Exception {
        Dictionary rules = Dictionary.createDictionary(new DictionaryInfo());
        rules.registerType(17, "nl");
        // Replaces "ph" with "f", so "photo" is found as "foto".
        rules.addWord("ph", rules.addTCRGloss(1, 1, 15, "f", 0));
        Session session = new Session("nl");
        session.setDictionaries(null, null, new Dictionary[] {rules}, null);
        session.open(new Dictionary[] {words("foto", "foto", 1, "cafe", "cafe", 1)}, 0);

        session.setGuessingMode(1);
        assertEquals(Arrays.asList("std 0-5 foto", "break 5 2", "break 5 1"),
            items(session.processText("photo")));
        session.setGuessingMode(2);
        // The accented e is transliterated, so the 4-char "café" is found as "cafe".
        assertEquals(Arrays.asList("std 0-4 cafe", "break 4 2", "break 4 1"),
            items(session.processText("caf\u00e9")));
    }

    /** A12: tokens of the break rules, dictionary fragments and alphabetic runs. */
    @Test
    public void tokenizerUtilitiesFindTheParts() throws Exception {
        List<String> tokens = new ArrayList<String>();
        // Offsets: huis 0-4, comma 4-5, 12 6-8, boot 9-13, period 13-14. Spaces give no token.
        for (SimpleWordTokenizer.Token t : new SimpleWordTokenizer().tokenize(new StringCharacterIterator("huis, 12 boot."))) {
            tokens.add(t.getBegin() + "-" + t.getEnd());
        }
        assertEquals(Arrays.asList("0-4", "4-5", "6-8", "9-13", "13-14"), tokens);

        final List<String> fragments = new ArrayList<String>();
        FragmentConsumer consumer = new FragmentConsumer() {
            public void createFragment(int start, int end, GlossCollection glosses, int position) {
                fragments.add(start + "-" + end + " " + position);
            }
            public void createFragment(int start, int end, int partOfSpeech, int position) {
                fragments.add(start + "-" + end + " " + partOfSpeech);
            }
        };
        FragmentDecomposer decomposer = new FragmentDecomposer();
        decomposer.open(new Dictionary[] {words("huis", "huis", 2, "boot", "boot", 8, "uis", "uis", 2)}, consumer);
        // uis is in the dictionary but gives no fragment; the position recorded for each part
        // equals its BOFA bits.
        decomposer.extractDictionaryParts(new StringCharacterIterator("huisboot"), 0, 8);
        assertEquals(Arrays.asList("0-4 2", "4-8 8"), fragments);

        fragments.clear();
        ApproximateWordDecomposer runs = new ApproximateWordDecomposer();
        runs.open(null, consumer);
        // Runs: huis 0-4 and boot 11-15. The digits 12 and the single letter b at 9-10 give none,
        // and every run gets part of speech 201.
        runs.extractWordParts(new StringCharacterIterator("huis, 12 b boot."), 0, 16);
        assertEquals(Arrays.asList("0-4 201", "11-15 201"), fragments);
        // letters of caseless scripts (Hebrew, Han: category Lo) make runs too
        fragments.clear();
        // Four Hebrew letters make 0-4 and two Han characters make 6-8; the comma and space at 4-6
        // are skipped.
        runs.extractWordParts(new StringCharacterIterator("\u05E9\u05DC\u05D5\u05DD, \u65E5\u672C"), 0, 8);
        assertEquals(Arrays.asList("0-4 201", "6-8 201"), fragments);
    }

    /** Error path: an empty rules file name. */
    @Test
    public void sessionErrors() throws Exception {
        Session session = new Session("nl");
        try {
            // Only a DLTException counts as the expected outcome.
            session.setBreakIteratorByFilename("");
            fail("empty rules file name accepted");
        } catch (DLTException e) {
            // expected
        }
    }
}
