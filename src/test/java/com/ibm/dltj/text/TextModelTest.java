package com.ibm.dltj.text;

import static org.junit.Assert.assertEquals;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.Session;

import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * Job A10: a TextModel fed by Session.processTextMW ranks the words and sentences of a text.
 */
public class TextModelTest {

    /**
     * Words repeated in the text, a unit "ice cream" made with addMWU, and a word ("catnip")
     * that has a stored word as prefix; "My", "Your", "Our", "too" and the parts of the unit are
     * unknown.
     */
    @Test
    public void repeatedWordsAndTheirSentencesRankFirst() throws Exception {
        Dictionary words = Dictionary.createDictionary(new DictionaryInfo());
        words.registerType(1, "en");
        words.registerType(11, "en");
        words.registerType(15, "en");
        // Pairs of a word and its lemma, so "likes" counts under "like" and "eats" under "eat".
        String[] entries = {"cat", "cat", "dog", "dog", "likes", "like", "eats", "eat"};
        for (int i = 0; i < entries.length; i += 2) {
            words.addWord(entries[i], words.addMorphGloss(new Gloss[] {
                words.addLemmaGloss(entries[i + 1]), words.addFeatureSetGloss(3, 1, 0, 0)}));
        }
        Dictionary units = Dictionary.createDictionary(new DictionaryInfo());
        units.registerType(15, "en");
        // The unit gets its own gloss; its parts are not stored as words.
        units.addMWU(new String[] {"ice", "cream"}, units.addFeatureSetGloss(3, 1, 0, 0));
        Session session = new Session(Locale.ENGLISH);
        session.open(new Dictionary[] {words, units}, 0, 1, 0);

        String text = "My cat likes ice cream. Your dog likes catnip.\n\nOur cat eats ice cream too.";
        TextModel model = new TextModel();
        session.processTextMW(new StringCharacterIterator(text), model);

        // a unit weighs 5 and a word 1, and 2 more in the first sentence after a paragraph break
        List<String> ranked = new ArrayList<String>();
        // subList needs at least six ranked words.
        for (Object word : model.words.subList(0, 6)) {
            TextModel.WordAnnotation annotation = (TextModel.WordAnnotation) word;
            ranked.add(annotation.getLemma() + " " + annotation.getWeight() + " x" + annotation.getNumRef());
        }
        // "ice cream" is 5 + 5 for its two uses, plus 2 in the sentence after the break, so 12.
        assertEquals(Arrays.asList("ice cream 12.0 x2", "cat 4.0 x2", "ice 4.0 x2", "cream 4.0 x2",
            "our 3.0 x1", "eat 3.0 x1"), ranked);

        // a sentence weighs what its words weigh in the whole text
        List<String> sentences = Arrays.asList("Our cat eats ice cream too. 33.0", "My cat likes ice cream. 27.0",
            "Your dog likes catnip. 5.0");
        // The last sentence is 33: our 3 + cat 4 + eat 3 + ice cream 12 + ice 4 + cream 4 + too 3.
        assertEquals(sentences, sentences(model, text));

        // the same text again through the same model weighs the same
        session.processTextMW(new StringCharacterIterator(text), model);
        assertEquals(sentences, sentences(model, text));
    }

    private static List<String> sentences(TextModel model, String text) {
        List<String> ranked = new ArrayList<String>();
        for (Object sentence : model.sentences) {
            TextModel.SentenceAnnotation annotation = (TextModel.SentenceAnnotation) sentence;
            // Begin and end are offsets into the text as it was passed to the session.
            ranked.add(text.substring(annotation.getBegin(), annotation.getEnd()) + " " + annotation.getWeight());
        }
        return ranked;
    }
}
