/*
 * Builds a file-backed dictionary with a two-word unit and a plain word, saves it, and runs
 * MWUDump.main on it. The dump file, read as UTF-16LE, must hold exactly one CRLF-ended line, the
 * unit with its trigger word marked "(!)".
 */
package com.ibm.dltj.util;

import static org.junit.Assert.assertEquals;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.gloss.MWElementGloss;
import com.ibm.dltj.gloss.MWUGloss;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * D7: the program MWUDump.
 */
public class MWUDumpTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dumpsTheMultiWordEntries() throws Exception {
        File dic = tmp.newFile("mwu.dic");
        Dictionary d = Dictionary.createDictionary(dic, new DictionaryInfo());
        d.registerType(11, "en");
        d.registerType(55, "en");
        d.registerType(56, "en");
        // "New York": "New" is the trigger, each word's element points back to the unit
        MWElementGloss newElement = new MWElementGloss(true, false);
        MWElementGloss yorkElement = new MWElementGloss(false, false);
        MWUGloss unit = new MWUGloss(d.addLemmaGloss("New York"), new MWElementGloss[] {newElement, yorkElement});
        // Both elements must point back to the unit, because each word's element carries the link
        // from that word to the unit.
        newElement.addMWU(unit);
        yorkElement.addMWU(unit);
        // The unit is stored as a gloss of its own, not under any word.
        d.addGloss(56, unit);
        d.addWord("New", d.addGloss(55, newElement));
        d.addWord("York", d.addGloss(55, yorkElement));
        // Paris has only a lemma, so its absence from the dump shows that plain words are not
        // listed.
        d.addWord("Paris", d.addLemmaGloss("Paris"));
        // The dictionary must be saved first, because MWUDump reads it from the file.
        d.save();

        File dump = new File(tmp.getRoot(), "dump.txt");
        MWUDump.main(new String[] {dic.getPath(), dump.getPath()});

        assertEquals("New(!) York = New York\r\n", new String(Files.readAllBytes(dump.toPath()), "UTF-16LE"));
    }
}
