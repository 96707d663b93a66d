/*
 * Tests that build small dictionaries, save them to temporary files and load them back, checking
 * that lookups survive the round trip. Most save tests fill a dictionary through fillAndSave and
 * check the loaded copy through assertWords, so those two helpers must agree on the words and
 * glosses. Other tests cover chained object nets, the multi-word flag, typed array glosses and
 * checksum failure after one byte of a saved file is changed.
 */
package com.ibm.dltj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNetImpl;
import com.ibm.dltj.fst.MultiNetIntegerImpl;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.StringGloss;
import com.ibm.dltj.gloss.TypedArrayGloss;
import com.ibm.dltj.gloss.TypedStringGloss;
import com.ibm.dltj.gloss.TypedVectorGloss;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * D2: the object net and the integer net, saved and loaded back.
 */
public class DictionaryFormatsTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so file names such as
     * "changed.dic" only need to be unique within one test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Adds "cat" (two glosses), "cats" and "dog", then saves the dictionary to a new file. */
    private File fillAndSave(Dictionary d, String name) throws Exception {
        d.registerType(11, "en");
        d.registerType(15, "en");
        Gloss cat = d.addLemmaGloss("cat");
        d.addWord("cat", cat);
        // Adding a second gloss to "cat" is why assertWords expects a collection of size 2 for
        // "cat" but only checks membership for "cats" and "dog".
        d.addWord("cat", d.addFeatureSetGloss(1, 2, 0, 0));
        d.addWord("cats", cat);
        d.addWord("dog", d.addLemmaGloss("dog"));
        File f = tmp.newFile(name);
        d.save(f);
        return f;
    }

    /**
     * Checks exactly the words that fillAndSave stores, so any change to one helper must be
     * mirrored in the other.
     */
    private static void assertWords(Dictionary d) {
        GlossCollection cat = d.get("cat");
        assertEquals(2, cat.size());
        assertTrue(cat.contains(new LemmaGloss("cat")));
        assertTrue(d.get("cats").contains(new LemmaGloss("cat")));
        assertTrue(d.get("dog").contains(new LemmaGloss("dog")));
        // "ca" is a prefix of stored words and "catsx" extends one, yet both must return null, so
        // only whole stored words match.
        assertNull(d.get("ca"));
        assertNull(d.get("catsx"));
    }

    /**
     * Passed to createDictionary, this info yields a MultiNetIntegerImpl net, which
     * integerFormatSavesAndLoads asserts.
     */
    private static DictionaryInfo integerFormatInfo() {
        return new DictionaryInfo(0x07010101, true, true, false, true, false, "",
                false, false, false, DictionaryInfo.DLT_REL_COMPAT_V61);
    }

    @Test
    public void objectFormatSavesAndLoads() throws Exception {
        Dictionary d = Dictionary.createDictionary(Dictionary.DLT_CREATE_OBJECT_FORMAT, new DictionaryInfo());
        assertTrue(d.getNet() instanceof MultiNetImpl);
        File f = fillAndSave(d, "object.dic");

        Dictionary loaded = new Dictionary(f);
        // A plain load gives the integer net even though the file was saved from an object net,
        // and only DLT_LOAD_OBJECT brings back a MultiNetImpl.
        assertTrue(loaded.getNet() instanceof MultiNetIntegerImpl);
        assertWords(loaded);

        Dictionary asObjects = new Dictionary(f, Dictionary.DLT_LOAD_OBJECT);
        assertTrue(asObjects.getNet() instanceof MultiNetImpl);
        assertWords(asObjects);
        // a reversed walk ("tac" read backwards is "cat") that meets the start of the text stops
        // at the start of its match
        CharacterIterator tac = new StringCharacterIterator("tac", 3);
        asObjects.traverseReversed(tac, new MatchBuffer());
        assertEquals(0, tac.getIndex());
    }

    @Test
    public void objectNetWithChainsKeepsWordsThatSplitAChain() throws Exception {
        // the second word leaves the first one's chain at its first, its middle and its last character
        for (String[] pair : new String[][] {{"abc", "ax"}, {"abc", "ab"}, {"abcdef", "abcdeg"}}) {
            Dictionary d = Dictionary.createDictionary(Dictionary.DLT_CREATE_OBJECT_FORMAT, new DictionaryInfo());
            d.registerType(11, "en");
            // The chain policy is set before any word is added, so the first word of each pair is
            // stored as a chain that the second word then splits.
            d.getNet().setChainPolicy(true);
            for (String w : pair) {
                d.addWord(w, d.addLemmaGloss(w));
            }
            // Lookups run only after both words are added, because adding the second word is what
            // can break the first.
            for (String w : pair) {
                GlossCollection found = d.get(w);
                assertTrue(w, found != null && found.contains(new LemmaGloss(w)));
            }
        }
    }

    @Test
    public void integerFormatSavesAndLoads() throws Exception {
        Dictionary d = Dictionary.createDictionary(integerFormatInfo());
        assertTrue(d.getNet() instanceof MultiNetIntegerImpl);
        File f = fillAndSave(d, "integer.dic");

        assertWords(new Dictionary(f));
        // An unchanged file passes the checksum check, in contrast to changedByteFailsTheChecksum.
        assertWords(new Dictionary(f, Dictionary.DLT_LOAD_CHECKSUM));
        // saved again from the loaded net, the file loads the same
        File again = tmp.newFile("again.dic");
        // The file is saved again from a loaded dictionary rather than from the one that was
        // filled.
        new Dictionary(f).save(again);
        assertWords(new Dictionary(again));
    }

    @Test
    public void multiWordFlagMakesAMultiWordNet() throws Exception {
        // flag 0x10000: the compact net is made with a (lemmatized) multi-word net beside it
        Dictionary d = Dictionary.createDictionary(0x10000, new DictionaryInfo());
        d.registerType(11, "en");
        d.addMWU(new String[] {"New", "York"}, d.addLemmaGloss("New York"));
        File f = tmp.newFile("mwu.dic");
        d.save(f);
        assertTrue(new Dictionary(f).isMWUDictionary());
    }

    @Test
    public void typedArrayGlossSavesAndLoads() throws Exception {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(60, "en");
        d.registerType(70, "en");
        Gloss colours = d.addGloss(70, new TypedArrayGloss((StringGloss) d.addStringGloss("colour", 0),
                new Gloss[] {d.addStringGloss("red", 0), d.addStringGloss("green", 0)}, 0));
        d.addWord("flag", colours);
        File f = tmp.newFile("array.dic");
        d.save(f);
        GlossCollection loaded = new Dictionary(f).get("flag");
        assertTrue(loaded.contains(colours));
        // The loaded gloss keeps type 70, the type it was added under, not type 60.
        assertEquals(70, loaded.getFirst().gloss.getType());

        // a nested vector without the searched type does not hide a later child that has it
        Gloss size = new TypedStringGloss((StringGloss) d.addStringGloss("size", 0), "big", 0);
        TypedVectorGloss flag = new TypedVectorGloss((StringGloss) d.addStringGloss("flag", 0),
                new Gloss[] {loaded.getFirst().gloss, size}, 0);
        // The first child is the loaded array gloss, which has no "size" entry; the lookup must go
        // past it and return the very same size instance.
        assertSame(size, flag.getGloss("size"));
    }

    @Test
    public void changedByteFailsTheChecksum() throws Exception {
        File f = fillAndSave(Dictionary.createDictionary(integerFormatInfo()), "changed.dic");
        // change the lemma "dog" (UTF-16 in the gloss data, after the net) into "dug"
        RandomAccessFile r = new RandomAccessFile(f, "rw");
        byte[] bytes = new byte[(int) r.length()];
        r.readFully(bytes);
        // ISO-8859-1 maps each byte to one char, so the string index equals the byte offset;
        // "\0d\0o\0g" matches "dog" as big-endian UTF-16, and lastIndexOf takes the last
        // occurrence.
        int at = new String(bytes, "ISO-8859-1").lastIndexOf("\0d\0o\0g");
        assertTrue(at > 0);
        // The match starts at the zero byte before 'd', so at+1 is 'd', at+2 is zero and at+3 is
        // 'o', which becomes 'u' to make "dug".
        r.seek(at + 3);
        r.write('u');
        r.close();

        // Without the checksum flag the changed file still loads, and "dog" now carries the lemma
        // "dug".
        assertTrue(new Dictionary(f).get("dog").contains(new LemmaGloss("dug")));
        try {
            // The same file loaded with DLT_LOAD_CHECKSUM must throw ChecksumException.
            new Dictionary(f, Dictionary.DLT_LOAD_CHECKSUM);
            fail("a changed byte must fail the checksum");
        } catch (ChecksumException e) {
            // expected
        }
    }
}
