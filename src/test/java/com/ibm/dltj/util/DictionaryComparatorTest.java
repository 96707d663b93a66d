package com.ibm.dltj.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * D6: comparing two dictionaries.
 */
public class DictionaryComparatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A dictionary holding the words in the given order, each with its own lemma, the last one with lastLemma. */
    private static Dictionary dictionary(DictionaryInfo info, List<String> words, String lastLemma) throws DLTException {
        Dictionary d = Dictionary.createDictionary(info);
        d.registerType(11, "en");
        for (int i = 0; i < words.size(); i++) {
            String w = words.get(i);
            // With lastLemma equal to the last word, both dictionaries hold the same words and
            // lemmas; any other value changes only that last lemma.
            d.addWord(w, d.addLemmaGloss(i == words.size() - 1 ? lastLemma : w));
        }
        return d;
    }

    /** The file the compared words were written to by the last compare. */
    private File match;

    /** Compares as a caller would, with the compared words written to a file in the temporary folder. */
    private boolean compare(Dictionary d1, Dictionary d2, boolean both) throws Exception {
        // Each compare writes to a new file, so a file holds only the words of its own compare.
        match = tmp.newFile();
        // Set before compare so that compare writes its words to this file.
        DictionaryComparator.debug(match.getPath());
        return DictionaryComparator.compare(d1, d2, both);
    }

    @Test
    public void comparesEveryWordOfTheFirstDictionary() throws Exception {
        char[] longWord = new char[100];
        Arrays.fill(longWord, 'x');
        String lng = new String(longWord);
        // A 100-char word and a longer word that starts with it, so one entry is a prefix of
        // another.
        List<String> words = Arrays.asList("car", "cars", "cart", "cat", "dog", lng + "a", lng);
        // The same words added in another order; lng stays last so that lastLemma falls on the
        // same word.
        List<String> reversed = Arrays.asList(lng + "a", "dog", "cat", "cart", "cars", "car", lng);
        DictionaryInfo compact = new DictionaryInfo();
        DictionaryInfo integer = new DictionaryInfo(0x07010101, true, true, false, true, false, "",
                false, false, false, DictionaryInfo.DLT_REL_COMPAT_V61);

        for (DictionaryInfo info : new DictionaryInfo[] {compact, integer}) {
            Dictionary d1 = dictionary(info, words, lng);
            // The second dictionary is always compact, so each format of the first is compared
            // against it.
            assertTrue(compare(d1, dictionary(compact, reversed, lng), true));
            // Compared as sets: every word of the first dictionary was written, in any order.
            assertEquals(new TreeSet<String>(words),
                    new TreeSet<String>(Files.readAllLines(match.toPath(), StandardCharsets.UTF_8)));
            // A difference in one lemma is found even when both is false.
            assertFalse(compare(d1, dictionary(compact, reversed, "other"), false));
        }
    }
}
