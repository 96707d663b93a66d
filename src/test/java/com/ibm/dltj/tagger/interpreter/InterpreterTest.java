/*
 * Checks that the PENN gloss interpreter and the EN token interpreter turn dictionary entries and
 * token character spans into Penn tags. The first test builds an in-memory dictionary of morph
 * glosses and tags each MidGloss that a word looks up to. The second test walks a space-separated
 * sentence and tags each token by its offsets into the text. The helper sorts the tag strings, so
 * the assertions do not depend on the order in which lookup returns glosses.
 */
package com.ibm.dltj.tagger.interpreter;

import static org.junit.Assert.assertEquals;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.tagger.feature.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Job T2: the interpreters turn dictionary glosses, and the characters of a token, into tags.
 */
public class InterpreterTest {

    @Test
    public void glossesBecomePennTags() throws Exception {
        Dictionary dict = Dictionary.createDictionary(new DictionaryInfo());
        dict.registerType(1, "en");
        dict.registerType(11, "en");
        dict.registerType(13, "en");
        dict.registerType(15, "en");
        // A plural noun (flag 4194304) and a third-person verb (flag 25165824).
        dict.addWord("walks", dict.addMorphGloss(new Gloss[] {dict.addLemmaGloss("walk"),
            dict.addFeatureSetGloss(3, 0, 0, 0), dict.addGrammarGloss(new int[] {4194304}, 0)}));
        // Adding "walks" a second time gives the word a second morph gloss, so the lookup yields
        // two MidGlosses and therefore two tags.
        dict.addWord("walks", dict.addMorphGloss(new Gloss[] {dict.addLemmaGloss("walk"),
            dict.addFeatureSetGloss(2, 0, 0, 0), dict.addGrammarGloss(new int[] {25165824}, 0)}));
        // A singular or plural noun, and a pronoun without grammar gloss.
        dict.addWord("sheep", dict.addMorphGloss(new Gloss[] {dict.addLemmaGloss("sheep"),
            dict.addFeatureSetGloss(3, 0, 0, 0), dict.addGrammarGloss(new int[] {8388608, 4194304}, 0)}));
        // No grammar gloss is given, yet PRP is still expected, so the interpreter has to tag from
        // the remaining glosses alone.
        dict.addWord("they", dict.addMorphGloss(new Gloss[] {dict.addLemmaGloss("they"),
            dict.addFeatureSetGloss(1, 0, 0, 0)}));

        GlossInterpreter penn = GlossInterpreterFactory.newInstance().createInterpreter(GlossInterpreterType.PENN);
        assertEquals("[NNS, VBZ]", tags(penn, dict, "walks"));
        // Two grammar flags in one gloss give a single joined tag, not two separate tags.
        assertEquals("[NN_NNS]", tags(penn, dict, "sheep"));
        assertEquals("[PRP]", tags(penn, dict, "they"));
    }

    @Test
    public void tokenCharactersBecomePennTagsThroughTokenType() {
        TokenInterpreter<Tag> penn = TokenInterpreterFactory.newInstance().createInterpreter(TokenInterpreterType.EN);
        String text = "London 2 dogs , USA cats and Paris ; \u00e9t\u00e9 .";
        StringBuilder tags = new StringBuilder();
        int begin = 0;
        // Tokens must be separated by exactly one space, because begin moves past each token plus
        // one character to stay an offset into text.
        for (String token : text.split(" ")) {
            tags.append(penn.toTag(text, begin, begin + token.length())).append(' ');
            begin += token.length() + 1;
        }
        assertEquals("NNP CD NNS , NNP NNS NN NNP_NNPS : NN . ", tags.toString());
    }

    private static String tags(GlossInterpreter interpreter, Dictionary dict, String word) {
        List<String> tags = new ArrayList<String>();
        // A lookup may return glosses of other kinds, so only MidGlosses are passed to the
        // interpreter.
        for (Object gloss : dict.get(word)) {
            if (gloss instanceof MidGloss) {
                Tag tag = interpreter.toTag(word, (MidGloss) gloss, false);
                tags.add(tag.toString());
            }
        }
        // Sorting makes "[NNS, VBZ]" independent of the order in which the two glosses of "walks"
        // were stored.
        Collections.sort(tags);
        return tags.toString();
    }
}
