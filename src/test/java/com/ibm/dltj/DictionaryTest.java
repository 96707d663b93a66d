/*
 * Builds an English dictionary in memory from morph glosses that bundle a lemma, a feature set and
 * a language gloss, then saves it, reloads it and checks lookup, lemma, part of speech, language
 * and longest match. A second test shows that a gloss whose type was never registered is refused.
 */
package com.ibm.dltj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dltj.fst.MatchBuffer;

import java.io.File;
import java.text.StringCharacterIterator;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job D1: build a dictionary in code, save it, load it and look words up.
 */
public class DictionaryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void builtSavedLoadedAndLookedUp() throws Exception {
        File file = folder.newFile("en.dic");
        Dictionary dict = Dictionary.createDictionary(file, new DictionaryInfo());
        // Types 1, 11, 15 and 16 are registered before any gloss is added;
        // glossOfAnUnregisteredTypeIsRefused shows that the add fails otherwise.
        dict.registerType(1, "en");
        dict.registerType(11, "en");
        dict.registerType(15, "en");
        dict.registerType(16, "en");
        Gloss english = dict.addLanguageGloss("en", 0);
        dict.addWord("running", dict.addMorphGloss(new Gloss[] {
            dict.addLemmaGloss("run"), dict.addFeatureSetGloss(2, 0, 0, 0), english}));
        dict.addWord("cats", dict.addMorphGloss(new Gloss[] {
            dict.addLemmaGloss("cat"), dict.addFeatureSetGloss(3, 0, 0, 0), english}));
        dict.save();

        Dictionary loaded = new Dictionary(file);
        assertNotNull(loaded.get("cats"));
        assertNull(loaded.get("dogs"));
        Entry entry = loaded.lookupWord("running");
        // The span 0 to 7 covers all of "running", and the lemma comes back as "run".
        assertEquals("run", entry.getLemma("running", 0, 7));
        assertEquals(2, entry.getPOS());
        assertEquals("en", entry.getLanguage());

        MatchBuffer buffer = new MatchBuffer();
        // "catsup" is not stored, so the longest match stops after "cats" at index 4, the end
        // recorded in the last filled slot of the buffer.
        assertTrue(loaded.lookupLongest(new StringCharacterIterator("catsup"), buffer));
        assertEquals(4, buffer.index[buffer.mpos - 1]);
    }

    @Test
    public void glossOfAnUnregisteredTypeIsRefused() throws Exception {
        Dictionary dict = Dictionary.createDictionary(new DictionaryInfo());
        try {
            // The try covers both addLemmaGloss and addWord, so the test passes whichever of them
            // throws for the unregistered lemma type.
            dict.addWord("cat", dict.addLemmaGloss("cat"));
            fail("lemma gloss added without its type");
        } catch (DLTException e) {
            assertEquals(ResourceBundle.getBundle("com.ibm.dltj.messages")
                .getString("error.gloss.notregister"), e.getMessage());
        }
    }
}
