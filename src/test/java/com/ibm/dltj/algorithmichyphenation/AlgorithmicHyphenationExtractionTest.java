package com.ibm.dltj.algorithmichyphenation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.HyphenationPoint;
import com.ibm.dltj.gloss.HyphenationGloss;
import com.ibm.dltj.gloss.HyphenationRuleGloss;

import java.io.File;
import java.text.StringCharacterIterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job H1: rule-based hyphenation through a saved dictionary of hyphenation rules.
 */
public class AlgorithmicHyphenationExtractionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A dictionary for the language with two rules: "ll" followed by "b" is split between the two l's,
     * and "ni" is split before it.
     */
    private Dictionary rules(String language) throws Exception {
        // newFile throws if the name already exists in this test's folder, so each test calls
        // rules only once per language.
        File file = folder.newFile(language + ".dic");
        Dictionary dict = Dictionary.createDictionary(file, new DictionaryInfo());
        dict.registerType(84, language);
        dict.addWord("ll", dict.addGloss(84, new HyphenationRuleGloss("b", "", "l-l", 0, 0, 1, 0, -1, 1, 2)));
        dict.addWord("ni", dict.addGloss(84, new HyphenationRuleGloss("", "", "-ni", 0, 0, 2, 0, -1, 1, 1)));
        dict.save();
        // Saved and reopened from the file, so the hyphenator reads the stored form of the rules.
        return new Dictionary(file);
    }

    private static String hyphenate(AlgorithmicHyphenationExtraction hyphenator, String word) {
        StringBuilder sb = new StringBuilder();
        // The list is raw, so each element is cast to HyphenationPoint.
        List points = hyphenator.hyphenateWord(new StringCharacterIterator(word), 0, word.length());
        for (Object o : points) {
            HyphenationPoint point = (HyphenationPoint) o;
            sb.append(point.getPosition()).append(':').append(point.getType()).append(':').append(point.getWord()).append(' ');
        }
        // trim removes the trailing space; a word with no points gives "".
        return sb.toString().trim();
    }

    @Test
    public void ruleSplitsBetweenTwoLs() throws Exception {
        AlgorithmicHyphenationExtraction hyphenator = new AlgorithmicHyphenationExtraction();
        assertTrue(hyphenator.setAlgorithmicHyphenDictionary(rules("de-DE"), "de-DE"));
        // Position 3 lies between the two l's of "Fellball". The word each point carries is
        // lower-cased.
        assertEquals("3:0:fel-lball", hyphenate(hyphenator, "Fellball"));
        // The dictionary is registered for fr-FR, so setting it up for de-DE fails.
        assertFalse(hyphenator.setAlgorithmicHyphenDictionary(rules("fr-FR"), "de-DE"));
    }

    @Test
    public void swedishSetUpLeavesHyphenationGlossAsItWas() throws Exception {
        // The gloss string is checked before and after the set-ups, so a set-up that changes
        // shared hyphen state fails the last assertion.
        assertEquals("Hyphen((0,2))", new HyphenationGloss("ap-ple").toString());
        Dictionary dict = rules("sv-SE");
        AlgorithmicHyphenationExtraction hyphenator = new AlgorithmicHyphenationExtraction();
        // Each set-up used to take two of the 36 special hyphen slots.
        for (int i = 0; i < 20; i++) {
            assertTrue(new AlgorithmicHyphenationExtraction().setAlgorithmicHyphenDictionary(dict, "sv-SE"));
        }
        assertTrue(hyphenator.setAlgorithmicHyphenDictionary(dict, "sv-SE"));
        // Every point carries the word as it is, the special hyphen only at its own point.
        assertEquals("3:0:upp-packning 6:0:uppack-ning", hyphenate(hyphenator, "uppackning"));
        assertEquals("Hyphen((0,2))", new HyphenationGloss("ap-ple").toString());
    }

    /**
     * Second-pass rules: "up" adds a point, "-" retypes the existing point that carries the
     * special hyphen of sv-SE, which has to stay in that point's word.
     */
    @Test
    public void secondPassRetypingKeepsTheSpecialHyphen() throws Exception {
        File file = folder.newFile("pass2.dic");
        Dictionary dict = Dictionary.createDictionary(file, new DictionaryInfo());
        dict.registerType(84, "sv-SE");
        dict.addWord("up", dict.addGloss(84, new HyphenationRuleGloss("", "", "u=p", 0, 0, 2, 0, -1, 2, 2)));
        dict.addWord("-", dict.addGloss(84, new HyphenationRuleGloss("", "", "=", 0, 0, 2, 0, -1, 2, 1)));
        dict.save();
        AlgorithmicHyphenationExtraction hyphenator = new AlgorithmicHyphenationExtraction();
        assertTrue(hyphenator.setAlgorithmicHyphenDictionary(new Dictionary(file), "sv-SE"));
        // The pass-2 rule "up" adds a point at 1. The "-" rule retypes the point at 3, and both
        // points show type 2 with the "=" hyphen.
        assertEquals("1:2:u=ppackning 3:2:upp=packning", hyphenate(hyphenator, "uppackning"));
    }
}
