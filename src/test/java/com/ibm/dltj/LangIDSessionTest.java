package com.ibm.dltj;

import static org.junit.Assert.assertEquals;

import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Job S3: language identification over one dictionary per language, built in code.
 */
public class LangIDSessionTest {

    /**
     * A dictionary for one language: its words with their weights, then the rows of the optional
     * tables (table name and value).
     */
    private static Dictionary language(String name, Object[] words, Object... tables) throws DLTException {
        // Each pair in words adds a word with the feature set, the language name and its weight.
        // An odd-length array throws at words[i + 1], and a weight that is not an Integer fails
        // the cast.
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(1, name);
        d.registerType(15, name);
        d.registerType(18, name);
        d.registerType(19, name);
        Gloss language = d.addCatNameGloss(name, 0);
        Gloss features = d.addFeatureSetGloss(0, 1, 0, 0);
        for (int i = 0; i < words.length; i += 2) {
            d.addWord((String) words[i], d.addMorphGloss(new Gloss[] {
                features, language, d.addIntegerGloss((Integer) words[i + 1], 0)}));
        }
        // Table rows take the same name-and-value pairs but carry no feature set gloss, so they
        // add nothing to a language's word score.
        for (int i = 0; i < tables.length; i += 2) {
            d.addWord((String) tables[i], d.addMorphGloss(new Gloss[] {
                language, d.addIntegerGloss((Integer) tables[i + 1], 0)}));
        }
        return d;
    }

    /** The guesses as language, score and confidence. */
    private static List<String> identify(LangIDSession session, String text) throws DLTException {
        List<String> guesses = new ArrayList<String>();
        for (LanguageGuess guess : session.identifyLanguage(new StringCharacterIterator(text))) {
            // One line per guess, for example "en 15 1" for language en, score 10 + 5 and
            // confidence 1.
            guesses.add(guess.getLanguage() + " " + guess.getScore() + " " + guess.getConfidence());
        }
        return guesses;
    }

    @Test
    public void sameTextGivesTheSameGuessesTwice() throws Exception {
        LangIDSession session = new LangIDSession();
        session.open(new Dictionary[] {
            language("en", new Object[] {"the", 10, "house", 5}),
            language("de", new Object[] {"und", 10})});

        List<String> expected = Arrays.asList("en 15 1", "de 10 0");
        assertEquals(expected, identify(session, "the house und"));
        // A call on other text comes between the two equal calls, so nothing from one text may
        // leak into the guesses for the next.
        assertEquals(Arrays.asList("de 10 1"), identify(session, "und"));
        assertEquals(expected, identify(session, "the house und"));
        session.close();
    }

    @Test
    public void tablesOfEveryDictionaryAndPseudoLanguages() throws Exception {
        // thresholds of 3 for both, and "de" scores count twice
        LangIDSession session = new LangIDSession();
        session.open(new Dictionary[] {
            language("en", new Object[] {"the", 10, "house", 5}, "jfrost_confThres4Lang", 3),
            language("de", new Object[] {"und", 10}, "jfrost_confThres4Lang", 3, "jfrost_NormFactor4Lang", 2)});

        // 25/5 tokens beats 3 for "en"; 20/5 does not beat 3*2 for "de"
        assertEquals(Arrays.asList("en 25 1"), identify(session, "the the house und"));
        // no language is confident: the unknown words vote, again the same on a second call
        List<String> expected = Arrays.asList("STL 2 1");
        assertEquals(expected, identify(session, "und xyzzy plugh"));
        // Repeated to check that the vote of the unknown words does not build up across calls.
        assertEquals(expected, identify(session, "und xyzzy plugh"));
        session.close();
    }
}
