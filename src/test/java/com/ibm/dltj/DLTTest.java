/*
 * Checks that DLT.init, given a folder path that ends in a "*.dic" pattern, picks up the
 * dictionaries saved there, and that Dictionary.find then returns them by language and gloss type.
 * Each test writes real dictionaries into the JUnit temporary folder through the save helper.
 */
package com.ibm.dltj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * D4: finding dictionaries on disk.
 */
public class DLTTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Saves a dictionary of one word whose lemma gloss (type 11) is registered for the language. */
    private File save(String name, String language) throws Exception {
        File f = tmp.newFile(name);
        Dictionary d = Dictionary.createDictionary(f, new DictionaryInfo());
        d.registerType(11, language);
        d.addWord("word", d.addLemmaGloss("word"));
        d.save();
        return f;
    }

    @Test
    public void initFindsTheDictionariesOfAFolder() throws Exception {
        File en = save("en.dic", "en-US");
        File de = save("de.dic", "de");
        // en.txt is a valid dictionary that the pattern misses, and notes.dic matches the pattern
        // without being a dictionary; init does not fail on it, and the expected languages below
        // leave out both files.
        save("en.txt", "en");
        FileWriter notADictionary = new FileWriter(tmp.newFile("notes.dic"));
        notADictionary.write("not a dictionary");
        notADictionary.close();

        DLT.init(tmp.getRoot().getPath() + File.separator + "*.dic");

        assertArrayEquals(new String[] {"de", "en-US"}, DLT.getLanguages());
        // The query "en_US" finds the file registered as "en-US", so the underscore and hyphen
        // forms match alike; type 15 was never registered, so its query is empty.
        assertArrayEquals(new File[] {en}, Dictionary.find("en_US", 11));
        assertArrayEquals(new File[] {de}, Dictionary.find("de", 11));
        assertEquals(0, Dictionary.find("de", 15).length);
        assertEquals(0, Dictionary.find("fr", 11).length);
    }

    /** A name in which the pattern's tail also occurs earlier ("en.dict.dic" for "*.dic") matches. */
    @Test
    public void initFindsANameWhoseEndingAlsoOccursEarlier() throws Exception {
        File en = save("en.dict.dic", "en");
        DLT.init(tmp.getRoot().getPath() + File.separator + "*.dic");
        assertArrayEquals(new File[] {en}, Dictionary.find("en", 11));
    }
}
