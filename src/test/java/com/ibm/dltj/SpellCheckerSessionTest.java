package com.ibm.dltj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.dltj.parser.RBBICategory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job S1: spell checking with a session over dictionaries built in code, its addenda and its
 * ignored words.
 */
public class SpellCheckerSessionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** "hello" correctly spelt, "teh" in the dictionary but marked incorrect. */
    private static Dictionary words() throws DLTException {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(1, "en");
        d.registerType(11, "en");
        d.registerType(15, "en");
        d.addWord("hello", d.addMorphGloss(new Gloss[] {
            d.addLemmaGloss("hello"), d.addFeatureSetGloss(7, 1, false, false, true, true)}));
        d.addWord("teh", d.addMorphGloss(new Gloss[] {
            d.addLemmaGloss("the"), d.addFeatureSetGloss(9, 1, false, false, false, false)}));
        return d;
    }

    /** An empty addenda dictionary with the types the session's addenda words need. */
    private static Dictionary addenda(File file) throws DLTException {
        // Created on a file so that saveAddenda has somewhere to write.
        Dictionary d = Dictionary.createDictionary(file, new DictionaryInfo());
        d.registerType(1, "en");
        d.registerType(15, "en");
        d.registerType(28, "en");
        return d;
    }

    /** The misspelt words as start-end-type. */
    private static List<String> check(SpellCheckerSession session, String text) throws DLTException {
        List<String> found = new ArrayList<String>();
        for (Object o : session.checkSpelling(text)) {
            MisspeltWord w = (MisspeltWord) o;
            found.add(w.start + "-" + w.end + "-" + w.type);
        }
        return found;
    }

    private static final String TEXT = "hello wrold teh";

    @Test
    public void misspeltWordsAddendaAndIgnoredWords() throws Exception {
        File file = folder.newFile("addenda.dic");
        Dictionary words = words();
        SpellCheckerSession session = new SpellCheckerSession(new Dictionary[] {words, addenda(file)}, 1, "en");
        session.open();
        // "wrold" at 6-11 is not in the dictionary, and "teh" at 12-15 is in it but marked
        // incorrect.
        assertEquals(Arrays.asList("6-11-" + RBBICategory.TOKEN_TYPE_WORD, "12-15-200"), check(session, TEXT));

        // another session without an addenda leaves this session's addenda working
        new SpellCheckerSession(new Dictionary[] {words}, -1, "en");
        session.addWordToAddenda("wrold");
        session.ignoreWord("teh");
        assertEquals(Arrays.asList(), check(session, TEXT));
        // Saved while "wrold" is still in the addenda, so the file keeps it after the removal
        // below.
        session.saveAddenda();
        session.removeWordFromAdenda("wrold");
        assertEquals(Arrays.asList("6-11-" + RBBICategory.TOKEN_TYPE_WORD), check(session, TEXT));
        session.close();

        // the saved addenda still knows the word; the ignored word lasted only for that session
        session = new SpellCheckerSession(new Dictionary[] {words, new Dictionary(file)}, 1, "en");
        session.open();
        assertEquals(Arrays.asList("12-15-200"), check(session, TEXT));
        session.close();
    }

    /** A failed save of the addenda leaves it open for more words (the write lock is released). */
    @Test(timeout = 5000)
    public void failedSaveLeavesTheAddendaWritable() throws Exception {
        SpellCheckerSession session = new SpellCheckerSession(new Dictionary[] {words(),
            addenda(new File(folder.getRoot(), "missing" + File.separator + "addenda.dic"))}, 1, "en");
        session.open();
        try {
            session.saveAddenda();
            fail("the addenda folder does not exist");
        } catch (Exception e) {
            // expected
        }
        session.addWordToAddendaWithError("wrold");
        // Only "teh" is left, showing the word reached the addenda after the failed save.
        assertEquals(Arrays.asList("12-15-200"), check(session, TEXT));
        session.close();
    }

    @Test
    public void nullLanguageOrDictionariesAreRefused() throws Exception {
        // Messages come from the same bundle the sessions use, so the text is not written into the
        // test.
        ResourceBundle messages = ResourceBundle.getBundle("com.ibm.dltj.messages");
        try {
            new SpellCheckerSession(new Dictionary[0], null);
            fail("session without a language");
        } catch (DLTException e) {
            assertEquals(messages.getString("null.language"), e.getMessage());
        }
        try {
            new SpellCheckerSession(null, "en");
            fail("session without dictionaries");
        } catch (DLTException e) {
            assertEquals(messages.getString("null.array"), e.getMessage());
        }
    }
}
