package com.ibm.dltj;

import static org.junit.Assert.assertEquals;

import com.ibm.dltj.gloss.ConstraintCodeGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.impl.LPI;
import com.ibm.dltj.parser.impl.StdLPI;

import java.io.File;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job A7: the analyzer a session picks by its locale, run on a dictionary built in code, with the
 * default break rules.
 */
public class LanguageAnalyzersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Dictionary dictionary(DictionaryInfo info, String language) throws DLTException {
        Dictionary d = Dictionary.createDictionary(info);
        // Type 27 is the one the German test adds its ConstraintCodeGloss under.
        for (int type : new int[] {1, 12, 13, 15, 27}) {
            d.registerType(type, language);
        }
        return d;
    }

    /**
     * Adds a word: its lemma (made from the surface), part of speech and BOFA bits (1 alone,
     * 2 beginning, 4 middle, 8 end of a compound), and any more glosses.
     */
    private static void word(Dictionary d, String surface, String lemma, int pos, int bofa, Gloss... more)
        throws DLTException {
        List<Gloss> glosses = new ArrayList<Gloss>();
        // The lemma is cut and pasted from the surface, for example "hommes" to "homme" or "'s" to
        // "be".
        glosses.add(d.addCutPasteGloss(surface, lemma, 12, 0));
        // The last flag is false here and true in compositional, which is the only difference
        // between a plain word and one the analyzer may split.
        glosses.add(d.addFeatureSetGloss(pos, bofa, false, false, true, true, false));
        glosses.addAll(Arrays.asList(more));
        d.addWord(surface, d.addMorphGloss(glosses.toArray(new Gloss[0])));
    }

    /**
     * Adds a word marked compositional: with hint 0x10 (always on for en) the analyzer splits it
     * into dictionary words if the language's rules allow.
     */
    private static void compositional(Dictionary d, String surface, int pos) throws DLTException {
        d.addWord(surface, d.addMorphGloss(new Gloss[] {d.addCutPasteGloss(surface, surface, 12, 0),
            d.addFeatureSetGloss(pos, 1, false, false, true, true, true)}));
    }

    /** A session for the locale, checked to run the given analyzer. */
    private static Session open(Locale locale, Class<?> analyzer, int hints, Dictionary d) throws DLTException {
        Session session = new Session(locale);
        // Fails on the analyzer the locale picks before any text is run, so a wrong pick is not
        // mistaken for a wrong split.
        assertEquals(analyzer, session.uan.getClass());
        session.open(new Dictionary[] {d}, 0, hints, 0);
        return session;
    }

    /** Lists the items of the analysed text: kind, offsets and the lemmas of a word's readings. */
    private static List<String> items(Session session, String text) throws DLTException {
        List<String> items = new ArrayList<String>();
        // Items form a linked list through next, which ends at null.
        for (LPI lpi = session.processText(text).getFirst(); lpi != null; lpi = lpi.next) {
            // Groups, unknown words and breaks are written by TextAnalysisTest.item, and only
            // standard items list lemmas.
            if (!(lpi instanceof StdLPI)) {
                items.add(TextAnalysisTest.item(lpi));
                continue;
            }
            String item = "std " + lpi.getBegin() + "-" + lpi.getEnd();
            for (Object gloss : ((StdLPI) lpi).glossCollection) {
                // The lemma is rebuilt from the text at the item's own offsets, so a vowelled form
                // keeps its vowel in the output.
                item += " " + ((MidGloss) gloss).getLemmaGloss().getLemma(
                    new StringCharacterIterator(text), lpi.getBegin(), lpi.getEnd());
            }
            items.add(item);
        }
        return items;
    }

    /**
     * en: a compositional word is split where a contraction's first part can take it (a third
     * person singular pronoun before 's, not a verb) and around a hyphen.
     */
    @Test
    public void englishSplitsContractionsAndHyphenatedWords() throws Exception {
        Dictionary d = dictionary(new DictionaryInfo(), "en");
        // third person (bit 24) singular (bit 23)
        word(d, "it", "it", 1, 3, d.addGrammarGloss(new int[] {1 << 24 | 1 << 23}, 0));
        word(d, "let", "let", 2, 3);
        word(d, "'s", "be", 2, 8);
        word(d, "say", "say", 2, 1);
        word(d, "well", "well", 5, 1);
        word(d, "-", "-", 0, 1);
        word(d, "known", "know", 2, 1);
        compositional(d, "it's", 1);
        compositional(d, "let's", 2);
        compositional(d, "well-known", 4);

        // "it's" at 10-14 splits at 12 because "it" carries the third person singular bits.
        // "let's" stays whole at 0-5 because "let" is a verb. Hint 1 alone is enough, as en always
        // has 0x10.
        assertEquals(Arrays.asList("std 0-5 let's", "std 6-9 say", "std 10-12 it", "std 12-14 be",
            "std 15-19 well", "std 19-20 -", "std 20-25 know", "break 25 2", "break 25 1"),
            items(open(Locale.ENGLISH, UniLexAnalyzerEn.class, 1, d), "let's say it's well-known"));
    }

    /** fr: l' is split from a singular noun that follows it, not from a plural one. */
    @Test
    public void frenchSplitsElisions() throws Exception {
        Dictionary d = dictionary(new DictionaryInfo(), "fr");
        word(d, "l'", "le", 9, 2);
        // singular (bit 13), plural (bit 12)
        word(d, "homme", "homme", 3, 9, d.addGrammarGloss(new int[] {1 << 13}, 0));
        word(d, "hommes", "homme", 3, 9, d.addGrammarGloss(new int[] {1 << 12}, 0));
        compositional(d, "l'homme", 3);
        compositional(d, "l'hommes", 3);

        // "l'hommes" stays one item at 8-16 because "hommes" carries the plural bit.
        assertEquals(Arrays.asList("std 0-2 le", "std 2-7 homme", "std 8-16 l'hommes", "break 16 2", "break 16 1"),
            items(open(Locale.FRENCH, UniLexAnalyzerFr.class, 1 | 0x10, d), "l'homme l'hommes"));
    }

    /** pt-BR: a verb is split from the clitic pronoun after its hyphen, not from a noun. */
    @Test
    public void brazilianPortugueseSplitsClitics() throws Exception {
        Dictionary d = dictionary(new DictionaryInfo(), "pt");
        word(d, "d\u00e1", "dar", 2, 3);
        word(d, "guarda", "guardar", 2, 3);
        word(d, "-", "-", 0, 4);
        // first person (bit 16)
        word(d, "me", "me", 1, 8, d.addGrammarGloss(new int[] {1 << 16}, 0));
        word(d, "chuva", "chuva", 3, 9);
        word(d, "o", "o", 9, 1);
        compositional(d, "d\u00e1-me", 2);
        compositional(d, "guarda-chuva", 3);

        // "guarda-chuva" stays whole at 8-20 because "chuva" is a noun (pos 3), not a clitic
        // pronoun.
        assertEquals(Arrays.asList("std 0-2 dar", "std 2-3 -", "std 3-5 me", "std 6-7 o", "std 8-20 guarda-chuva",
            "break 20 2", "break 20 1"),
            items(open(new Locale("pt", "BR"), UniLexAnalyzerBrPort.class, 1 | 0x10, d), "d\u00e1-me o guarda-chuva"));
    }

    /**
     * ar: an unknown word, its short vowels left out, is split into prefixes, a stem and suffixes
     * in an order that a noun takes; the article before a noun with a pronoun suffix is not one.
     */
    @Test
    public void arabicSplitsPrefixes() throws Exception {
        // Lengths are 2, 4, 1 and 1 chars, so the text's words span 0-7, 8-14 and 15-22.
        String the = "\u0627\u0644", book = "\u0643\u062a\u0627\u0628", with = "\u0628", his = "\u0647";
        Dictionary d = dictionary(new DictionaryInfo(), "ar");
        word(d, the, the, 9, 2);
        word(d, with, with, 6, 2);
        word(d, book, book, 3, 13);
        word(d, his, his, 1, 8);
        // the first "book" has a kasra (U+0650) after its first letter
        String vowelled = "\u0643\u0650\u062a\u0627\u0628";

        // The third word (article, book, pronoun suffix) is left unknown as a whole at 15-22.
        assertEquals(Arrays.asList("group 0-7 1", "std 0-2 " + the, "std 2-7 " + vowelled,
            "group 8-14 1", "std 8-9 " + with, "std 9-13 " + book, "std 13-14 " + his, "unknown 15-22 310",
            "break 22 2", "break 22 1"),
            items(open(new Locale("ar"), UniLexAnalyzerAr.class, 1, d),
                the + vowelled + " " + with + book + his + " " + the + book + his));
    }

    /**
     * de: an unknown compound is split where the constraint map allows its codes and, as it ends
     * in a noun, only in title case; the default analyzer (pre-reform German) splits by the BOFA
     * bits alone.
     */
    @Test
    public void germanSplitsCompoundsByTheConstraintMap() throws Exception {
        // a lower-case dictionary, so that a component is found whatever its case in the text
        Dictionary d = dictionary(new DictionaryInfo(0x07010101, true, true, false, true, false, "", false, true, false,
            DictionaryInfo.DLT_REL_COMPAT_V70), "de");
        Gloss noun = d.addGloss(27, new ConstraintCodeGloss('N'));
        word(d, "haus", "Haus", 3, 3, noun);
        word(d, "t\u00fcr", "T\u00fcr", 3, 9, noun);
        File file = tmp.newFile();
        // The analyzers run on the dictionary read back from the file, not on the one built in
        // memory.
        d.save(file);
        d = new Dictionary(file);

        assertEquals(Arrays.asList("group 0-7 1", "std 0-4 Haus", "std 4-7 T\u00fcr", "unknown 8-15 200", "break 15 2", "break 15 1"),
            items(open(Locale.GERMAN, UniLexAnalyzerDeReform.class, 1, d), "Haust\u00fcr haust\u00fcr"));
        // The "prereform" variant picks UniLexAnalyzerEu, which splits the lower-case form by the
        // BOFA bits.
        assertEquals(Arrays.asList("group 0-7 1", "std 0-4 Haus", "std 4-7 T\u00fcr", "break 7 2", "break 7 1"),
            items(open(new Locale("de", "DE", "prereform"), UniLexAnalyzerEu.class, 1, d), "haust\u00fcr"));
    }

    /**
     * fi: an inflected form from a deterministic dictionary comes out with each of its readings;
     * an upper-case form is found through the guesser.
     */
    @Test
    public void finnishGivesEveryReadingOfAnInflectedForm() throws Exception {
        Dictionary d = dictionary(new DictionaryInfo(), "fi");
        word(d, "talossa", "talo", 3, 1);
        word(d, "tuli", "tuli", 3, 1);
        // Two entries for the same surface come out as two readings of one item, in the order they
        // were added: "tuli tulla".
        word(d, "tuli", "tulla", 2, 1);

        Session session = open(new Locale("fi"), UniLexAnalyzerFi.class, 1, d);
        assertEquals(Arrays.asList("std 0-4 tuli tulla", "std 5-12 talo", "break 12 2", "break 12 1"),
            items(session, "tuli TALOSSA"));
        // an upper-case word is found through the guesser, in the next text too
        assertEquals(Arrays.asList("std 0-7 talo", "break 7 2", "break 7 1"), items(session, "TALOSSA"));
    }
}
