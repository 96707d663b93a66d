/*
 * Exercises the editing operations of a dictionary built on the integer net: appending, removing
 * words and entries, stamping, contracting, and saving and reloading the result. It also covers
 * reuse of existing glosses after a reload, removal among words that share prefixes, refusal of
 * changes once a dictionary is contracted or marked not editable, and case-insensitive lookup on
 * both nets. The helpers dictionary, add and words build dictionaries in which each word carries
 * its own lemma and render their contents as a sorted string.
 */
package com.ibm.dltj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.LemmaGloss;

import java.io.File;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * D3: maintaining a dictionary (integer net).
 */
public class DictionaryMaintenanceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An integer-net dictionary holding each word with its own lemma. */
    private static Dictionary dictionary(String... words) throws DLTException {
        // The release DLT_REL_COMPAT_V61 selects the integer net, according to the comment in
        // lowerCaseDictionaryIgnoresCase; the other arguments match that test's except for one
        // boolean, which is true there.
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo(0x07010101, true, true, false, true, false,
                "", false, false, false, DictionaryInfo.DLT_REL_COMPAT_V61));
        d.registerType(11, "en");
        add(d, words);
        return d;
    }

    private static void add(Dictionary d, String... words) throws DLTException {
        for (String w : words) {
            d.addWord(w, d.addLemmaGloss(w));
        }
    }

    /**
     * A TreeSet sorts the keys and collapses duplicates, so the result is a stable string such as
     * "[bird, car, cat, cow]" whatever order the net iterates in.
     */
    private static String words(Dictionary d) throws DLTException {
        TreeSet<String> words = new TreeSet<String>();
        for (Iterator it = d.iterator(); it.hasNext(); ) {
            words.add((String) ((Map.Entry) it.next()).getKey());
        }
        return words.toString();
    }

    @Test
    public void maintainedDictionarySavesAndLoads() throws Exception {
        Dictionary d = dictionary("cat", "cats", "car", "dog");
        // The count works out as 4 words plus 2 appended minus "cats" (removed as a word) and
        // "dog" (removed through its looked-up entry), giving 4.
        d.append(dictionary("bird", "cow"));
        d.removeWord("cats", null);
        d.removeEntry("dog", d.lookupWord("dog"));
        d.stampCopyright("copyright statement");
        assertEquals("[bird, car, cat, cow]", words(d));
        assertEquals(4, d.getNumberOfEntries());
        d.contract();
        File f = tmp.newFile("kept.dic");
        d.save(f);

        Dictionary loaded = new Dictionary(f);
        assertEquals("[bird, car, cat, cow]", words(loaded));
        assertTrue(loaded.get("bird").contains(new LemmaGloss("bird")));
        assertTrue(loaded.get("cat").contains(new LemmaGloss("cat")));
        assertNull(loaded.get("dog"));
        assertTrue(loaded.getSummary().isMinimized());
        assertEquals("copyright statement", loaded.getSummary().getCopyrightStatement());
    }

    /**
     * A loaded dictionary (compact net) given a new word whose gloss it already holds, with and
     * without a removed word's empty slot before that gloss.
     */
    @Test
    public void loadedDictionaryReusesItsGlosses() throws Exception {
        // The loop runs twice; in the second pass "x" is removed before saving, which leaves an
        // empty slot before b's gloss in the saved file.
        for (boolean removal : new boolean[] {false, true}) {
            File f = tmp.newFile();
            Dictionary d = Dictionary.createDictionary(f, new DictionaryInfo());
            d.registerType(11, "en");
            add(d, "a", "x", "b");
            if (removal) {
                d.removeWord("x", null);
            }
            d.save();

            Dictionary loaded = new Dictionary(f);
            // addLemmaGloss("b") on the loaded dictionary must yield b's existing gloss, so "c"
            // shows exactly Lemma("b"), and "a" keeps its own gloss.
            loaded.addWord("c", loaded.addLemmaGloss("b"));
            assertEquals("removal " + removal, "Lemma(\"b\")", loaded.get("c").toString());
            assertTrue(loaded.get("a").contains(new LemmaGloss("a")));
        }
    }

    @Test
    public void removalKeepsTheOtherWords() throws Exception {
        // These words share the prefixes a, ab and abc, so removing any one of them cuts through
        // paths that other words still use; each pass removes one word from a fresh dictionary.
        String[] all = {"a", "ab", "abcdef", "abcdefgh", "abcxyz", "b", "bcdefg"};
        for (String gone : all) {
            // with chain nodes, so that a word can end on a pointer gloss under a chain
            Dictionary d = dictionary();
            d.getNet().setChainPolicy(true);
            add(d, all);
            d.removeWord(gone, null);
            TreeSet<String> rest = new TreeSet<String>(Arrays.asList(all));
            rest.remove(gone);
            // Both sides are sorted sets, so their strings compare equal only when exactly the
            // removed word is missing; the message names that word when a check fails.
            assertEquals(gone, rest.toString(), words(d));
            assertNull(gone, d.get(gone));
            for (String w : rest) {
                assertTrue(w, d.get(w).contains(new LemmaGloss(w)));
            }
        }
    }

    @Test
    public void changesAreRefusedWhenContractedOrNotEditable() throws Exception {
        Dictionary contracted = dictionary("cat");
        // The gloss is added before contract, so the later addWord fails only because the
        // dictionary is contracted; removeWord is refused with the same message.
        Gloss gloss = contracted.addLemmaGloss("dog");
        contracted.contract();
        try {
            contracted.addWord("dog", gloss);
            fail("contracted dictionary changed");
        } catch (DLTException e) {
            assertEquals(Messages.getString("error.dict.not.modifiable"), e.getMessage());
        }
        try {
            contracted.removeWord("cat", null);
            fail("contracted dictionary changed");
        } catch (DLTException e) {
            assertEquals(Messages.getString("error.dict.not.modifiable"), e.getMessage());
        }

        Dictionary d = dictionary("cat");
        // The not-editable mark survives save and reload, and the loaded dictionary refuses
        // addWord with error.dict.not.editable, a different message from the contracted case;
        // "dog" stays absent.
        d.getSummary().setNotEditable();
        File f = tmp.newFile("fixed.dic");
        d.save(f);
        Dictionary loaded = new Dictionary(f);
        try {
            loaded.addWord("dog", loaded.get("cat").getFirst().gloss);
            fail("non-editable dictionary changed");
        } catch (DLTException e) {
            assertEquals(Messages.getString("error.dict.not.editable"), e.getMessage());
        }
        assertNull(loaded.get("dog"));
    }

    @Test
    public void lowerCaseDictionaryIgnoresCase() throws Exception {
        // the compact net (release 7.0) and the integer net (release 6.1)
        for (int release : new int[] {DictionaryInfo.DLT_REL_COMPAT_V70, DictionaryInfo.DLT_REL_COMPAT_V61}) {
            Dictionary d = Dictionary.createDictionary(new DictionaryInfo(0x07010101, true, true, false, true, false,
                    "", false, true, false, release));
            d.registerType(11, "en");
            add(d, "Paris");
            d.registerType(28, "en");
            d.addWord("iPhone", d.addGloss(28, new CaseGloss("iPhone")));
            File f = tmp.newFile();
            d.save(f);

            Dictionary loaded = new Dictionary(f);
            for (String w : new String[] {"paris", "Paris", "PARIS"}) {
                assertTrue(w, loaded.get(w).contains(new LemmaGloss("Paris")));
                MatchBuffer buffer = new MatchBuffer();
                assertTrue(w, loaded.lookupLongest(new StringCharacterIterator(w + " is"), buffer));
                // "Paris" has 5 characters and the following space ends the match, so the last
                // match position is 5 in each spelling.
                assertEquals(5, buffer.index[buffer.mpos - 1]);
            }
            // "pari" is only a prefix of a stored word, so it finds nothing.
            assertNull(loaded.get("pari"));
            // a word kept in mixed case is found in its own spelling only, on both nets alike
            MultiNet net = loaded.getNet();
            assertNotNull(net.get(new StringCharacterIterator("iPhone"), 6, 0, CaseGloss.MASK_EXPAND_PROPER));
            assertNull(net.get(new StringCharacterIterator("IPhone"), 6, 0, CaseGloss.MASK_EXPAND_PROPER));
        }
    }
}
