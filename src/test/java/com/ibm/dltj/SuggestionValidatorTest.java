package com.ibm.dltj;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job S2: suggestions validated against a dictionary built in code.
 */
public class SuggestionValidatorTest {

    @Test
    public void onlyCorrectSuggestedWordsAreValid() throws Exception {
        // Built in memory with no file; the type numbers registered here are the ones the glosses
        // below are added under.
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        d.registerType(1, "en");
        d.registerType(15, "en");
        // correctly spelt and a suggestion; correctly spelt only; neither
        d.addWord("hello", d.addMorphGloss(new Gloss[] {d.addFeatureSetGloss(7, 1, false, false, true, true)}));
        d.addWord("hullo", d.addMorphGloss(new Gloss[] {d.addFeatureSetGloss(7, 1, false, false, true, false)}));
        d.addWord("teh", d.addMorphGloss(new Gloss[] {d.addFeatureSetGloss(9, 1, false, false, false, false)}));
        SuggestionValidator validator = new SuggestionValidator(new Dictionary[] {d}, "en");
        validator.open();

        // A repeated valid word keeps the phrase valid.
        assertTrue(validator.isValidSuggestion("hello hello"));
        // A single word that is spelt correctly but not flagged as a suggestion makes the whole
        // phrase invalid.
        assertFalse(validator.isValidSuggestion("hello hullo"));
        assertFalse(validator.isValidSuggestion("teh"));
        // an unknown word or a punctuation mark is no valid suggestion
        assertFalse(validator.isValidSuggestion("hello xyzzy"));
        // A trailing comma is enough to reject an otherwise valid phrase.
        assertFalse(validator.isValidSuggestion("hello,"));
        assertTrue(validator.isValidSuggestion("hello"));
        validator.close();
    }
}
