/*
 * Trains taggers from the factory on small hand-tagged corpora, saves the tagger dictionary JAR,
 * reopens it with a tagger and checks the tags chosen. Every test uses the same path, en.jar in
 * the temporary folder, from jar(). Training writes that file and tagging reads it, so each test
 * trains, or writes the JAR by hand, before it opens a tagger. run turns the "word/gloss[/gold]"
 * notation into plain text plus one annotation per word, and tag gathers the chosen tags. The last
 * tests check failures: a missing JAR, JARs without the needed resource or naming an unknown tag
 * set, and types the factory does not make.
 */
package com.ibm.dltj.tagger.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.tagger.Tagger;
import com.ibm.dltj.tagger.TaggerProperties;
import com.ibm.dltj.tagger.Token;
import com.ibm.dltj.tagger.feature.DefaultTagHandler;
import com.ibm.dltj.tagger.feature.PennTag;
import com.ibm.dltj.tagger.feature.RawTagHandler;
import com.ibm.dltj.tagger.interpreter.DefaultInterpreter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs T1 and T2: train on hand-tagged sentences, save the tagger dictionary JAR, open it and tag.
 * A sentence is written as "word/gloss" tokens, or "word/gloss/gold" for the basic-assumption
 * trainer; a gloss is the tag set a dictionary gives the word.
 */
public class DLTTaggerFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new test instance for each test, so each test gets its own factory and
     * handler.
     */
    private final DLTTaggerFactory factory = DLTTaggerFactory.newInstance();

    /**
     * The Penn handler parses gloss strings into tags and formats chosen tags; handler() only
     * widens its type to Object so it fits Tagger<Object, Object>.
     */
    private final TagHandler<Object> penn = handler(new DefaultTagHandler<PennTag>(PennTag.class));

    /** Verbs follow pronouns, nouns come before third-person verbs. */
    private static final String CORPUS =
        "the/DT dog/NN barks/VBZ ./. the/DT cat/NN sleeps/VBZ ./. they/PRP eat/VB ./. "
        + "we/PRP sleep/VB ./. they/PRP walk/NN_VB ./. work/NN_VB pays/VBZ ./.";

    @SuppressWarnings("unchecked")
    private static TagHandler<Object> handler(TagHandler<?> handler) {
        // This unchecked cast compiles only because of the SuppressWarnings above; the handler
        // object itself is unchanged.
        return (TagHandler<Object>) handler;
    }

    private URL jar() throws IOException {
        return new File(folder.getRoot(), "en.jar").toURI().toURL();
    }

    /** Annotates the sentence, with its gold tags when it has them, and processes it. */
    private static void run(Tagger<Object, Object> tagger, TagHandler<Object> handler, String sentence)
            throws Exception {
        // Words are joined by single spaces, so each annotation starts one past the end of the
        // previous word. For example, "we/PRP walk/NN_VB" gives the text "we walk" with
        // annotations 0-2 and 3-7.
        String[] tokens = sentence.split(" ");
        StringBuilder text = new StringBuilder();
        for (String token : tokens) {
            text.append(text.length() > 0 ? " " : "").append(token.substring(0, token.indexOf('/')));
        }
        tagger.setText(text.toString());
        int begin = 0;
        for (String token : tokens) {
            String[] part = token.split("/");
            // A token with only two parts carries no gold tag, which is all the rule-based tagger
            // and its trainer get.
            Object gold = part.length > 2 ? handler.parse(part[2]) : null;
            tagger.setAnnotation(begin, begin + part[0].length(), handler.parse(part[1]), gold);
            begin += part[0].length() + 1;
        }
        // process runs only after all annotations are set.
        tagger.process();
    }

    private Tagger<Object, Object> open(String trainer, String feature, TagHandler<Object> handler)
            throws IOException {
        // The trainer is created, opened on the JAR, and only then given its tag handler feature.
        Tagger<Object, Object> tagger = factory.createTrainer(trainer);
        tagger.open(jar());
        tagger.setFeature(feature, handler);
        return tagger;
    }

    private void trainRules(TagHandler<Object> handler, String corpus) throws Exception {
        Tagger<Object, Object> trainer = open(DLTTaggerFactory.UNSUPERVISED_RULE_BASED,
            TaggerProperties.UnsupervisedRuleBased.TAG_HANDLER, handler);
        // The whole corpus goes in as one text; its sentences are separated only by the "./."
        // tokens.
        run(trainer, handler, corpus);
        trainer.save();
        trainer.close();
    }

    private void trainBasic(String corpus) throws Exception {
        Tagger<Object, Object> trainer = open(DLTTaggerFactory.BASIC_ASSUMPTION,
            TaggerProperties.BasicAssumption.TAG_HANDLER, penn);
        // These two thresholds are passed to the trainer before any text, so they apply to
        // everything learned from this corpus.
        trainer.setFeature(TaggerProperties.BasicAssumption.THRESHOLD_FOR_PRETAG_WORD, 2);
        trainer.setFeature(TaggerProperties.BasicAssumption.THRESHOLD_FOR_TAG_MAPPING, 1);
        run(trainer, penn, corpus);
        trainer.save();
        trainer.close();
    }

    /** Tags the sentence with a tagger opened on the JAR and gives the tags it chose. */
    private String tag(String type, TagHandler<Object> handler, String sentence) throws Exception {
        Tagger<Object, Object> tagger = factory.createTagger(type);
        tagger.open(jar());
        run(tagger, handler, sentence);
        StringBuilder tags = new StringBuilder();
        // Iterating the tagger yields its tokens in text order, each carrying the tag chosen by
        // process.
        for (Token<Object, Object> token : tagger) {
            tags.append(tags.length() > 0 ? " " : "").append(handler.toString(token.getTag()));
        }
        tagger.close();
        return tags.toString();
    }

    @Test
    public void rulesLearnedWithoutSupervisionTagANewSentence() throws Exception {
        trainRules(penn, CORPUS);
        // The ambiguous "walk" after a pronoun comes out VB and "work" before a VBZ comes out NN,
        // the two patterns the corpus teaches; "and", "helps" and "." have one gloss each.
        assertEquals("PRP VB CC NN VBZ .",
            tag(DLTTaggerFactory.UNSUPERVISED_RULE_BASED, penn, "we/PRP walk/NN_VB and/CC work/NN_VB helps/VBZ ./."));
    }

    @Test
    public void ambiguousFirstAndLastTokensNextToAnUnambiguousOneAreTagged() throws Exception {
        trainRules(penn, CORPUS);
        // Each sentence has only two words, so the ambiguous word is first or last and has only
        // one unambiguous neighbour to decide by.
        assertEquals("PRP VB", tag(DLTTaggerFactory.UNSUPERVISED_RULE_BASED, penn, "we/PRP walk/NN_VB"));
        assertEquals("NN VBZ", tag(DLTTaggerFactory.UNSUPERVISED_RULE_BASED, penn, "work/NN_VB helps/VBZ"));
    }

    @Test
    public void tokensFetchedEarlierKeepTheirOwnAnnotation() throws Exception {
        trainRules(penn, CORPUS);
        Tagger<Object, Object> tagger = factory.createTagger(DLTTaggerFactory.UNSUPERVISED_RULE_BASED);
        tagger.open(jar());
        run(tagger, penn, "we/PRP walk/NN_VB ./.");
        List<Token<Object, Object>> tokens = new ArrayList<Token<Object, Object>>();
        // All tokens are fetched before any is read, so each must keep its own offsets and tag
        // after the iteration has moved on.
        for (Token<Object, Object> token : tagger) {
            tokens.add(token);
        }
        StringBuilder tags = new StringBuilder();
        for (Token<Object, Object> token : tokens) {
            tags.append(token.getBeginIndex()).append('-').append(token.getEndIndex()).append(' ')
                .append(penn.toString(token.getTag())).append(' ');
        }
        tagger.close();
        // The offsets follow from run: "we" is 0-2, "walk" 3-7 and "." 8-9 in "we walk .".
        assertEquals("0-2 PRP 3-7 VB 8-9 . ", tags.toString());
    }

    @Test
    public void basicAssumptionLearnsPretagsAndMappingsFromGoldTags() throws Exception {
        // In the gold corpus "can" is MD after a pronoun and NN after "the", and "up" and "off"
        // are gold RP although their glosses give only IN_RB.
        String gold = "we/PRP/PRP can/MD_NN_VB/MD go/VB/VB ./././ they/PRP/PRP can/MD_NN_VB/MD run/VB/VB ./././ "
            + "I/PRP/PRP can/MD_NN_VB/MD swim/VB/VB ./././ the/DT/DT can/MD_NN_VB/NN is/VBZ/VBZ red/JJ/JJ ./././ "
            + "they/PRP/PRP give/VB/VB up/IN_RB/RP ./././ we/PRP/PRP shut/VB/VB off/IN_RB/RP ./././";
        trainBasic(gold);
        // The rule-based tagger needs a rule book; its trainer keeps the learned books.
        trainRules(penn, CORPUS);
        assertEquals("PRP MD VB RP .",
            tag(DLTTaggerFactory.UNSUPERVISED_RULE_BASED, penn, "you/PRP can/MD_NN_VB give/VB up/IN_RB ./."));
    }

    @Test
    public void dictionaryOfRawStringTagsOpensAgain() throws Exception {
        TagHandler<Object> raw = handler(new RawTagHandler());
        // Raw tags are taken as plain strings, so the comma in "NN,VB" is simply part of the tag
        // string handled raw.
        trainRules(raw, "they/PRP eat/VB they/PRP walk/NN,VB");
        assertEquals("PRP VB .", tag(DLTTaggerFactory.UNSUPERVISED_RULE_BASED, raw, "we/PRP walk/NN,VB ./."));
    }

    @Test
    public void mappingBasedTaggerTagsThroughTheTagMap() throws Exception {
        // The tagger finds the map under "tag-map.lst", whatever the interpreter's own id.
        DefaultInterpreter<String, String> map = new DefaultInterpreter<String, String>("tags.txt");
        // The map turns the annotation "noun" into NN and "verb" into VB.
        map.load(new DataInputStream(new ByteArrayInputStream("noun=NN\nverb=VB\n".getBytes("UTF-8"))));
        DLTTaggerDictionary dictionary = new DLTTaggerDictionary(jar());
        dictionary.addResource("tag-map.lst", map);
        dictionary.save();

        Tagger<String, String> tagger = factory.createTagger(DLTTaggerFactory.MAPPING_BASED);
        tagger.open(jar());
        tagger.setText("dogs bark loud");
        tagger.setAnnotation(0, 4, "noun");
        tagger.setAnnotation(5, 9, "verb");
        // "adjective" has no entry in the map; the expected JJ is the gold value passed with it.
        tagger.setAnnotation(10, 14, "adjective", "JJ");
        tagger.process();
        StringBuilder tags = new StringBuilder();
        for (Token<String, String> token : tagger) {
            tags.append(token.getTag()).append(' ');
        }
        assertEquals("NN VB JJ ", tags.toString());
    }

    @Test
    public void unusableDictionariesAreRefusedWithIOException() throws Exception {
        try {
            // Nothing has been saved yet, so no JAR exists and opening fails with
            // FileNotFoundException.
            factory.createTagger(DLTTaggerFactory.UNSUPERVISED_RULE_BASED).open(jar());
            fail("opened a missing file");
        } catch (FileNotFoundException e) {
        }
        // The JAR now holds only what the basic-assumption trainer saves. Both tagger types must
        // refuse it with an IOException whose message ends with the JAR's URL.
        trainBasic("we/PRP/PRP");
        for (String type : new String[] {DLTTaggerFactory.UNSUPERVISED_RULE_BASED, DLTTaggerFactory.MAPPING_BASED}) {
            try {
                factory.createTagger(type).open(jar());
                fail(type + " opened without its resource");
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().endsWith(jar().toString()));
            }
        }
        // A rule book naming a tag set that does not exist.
        writeJar(UnsupervisedRuleBook.class, "rule-book.xml", "<rule-book tag-set=\"no.such.Tag\"/>");
        try {
            factory.createTagger(DLTTaggerFactory.UNSUPERVISED_RULE_BASED).open(jar());
            fail("opened a rule book of an unknown tag set");
        } catch (IOException e) {
        }
        writeJar(PretagBook.class, "pretag.lst", "#tag-set=no.such.Tag\ncan\tMD\n");
        try {
            factory.createTrainer(DLTTaggerFactory.BASIC_ASSUMPTION).open(jar());
            fail("opened a pretag list of an unknown tag set");
        } catch (IOException e) {
        }
    }

    @Test
    public void factoryRefusesTypesItDoesNotMake() {
        try {
            // The factory makes basic-assumption only as a trainer and mapping-based only as a
            // tagger; each refusal must name the type.
            factory.createTagger(DLTTaggerFactory.BASIC_ASSUMPTION);
            fail("basic-assumption tagger");
        } catch (UnsupportedOperationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(DLTTaggerFactory.BASIC_ASSUMPTION));
        }
        try {
            factory.createTrainer(DLTTaggerFactory.MAPPING_BASED);
            fail("mapping-based trainer");
        } catch (UnsupportedOperationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(DLTTaggerFactory.MAPPING_BASED));
        }
    }

    /** Writes a tagger dictionary JAR by hand, holding one resource, with the manifest of the one saved. */
    private void writeJar(Class<?> resource, String entry, String content) throws IOException {
        // The manifest is read from the JAR already saved by trainBasic, so writeJar needs that
        // file to exist. The file is then overwritten in place.
        File file = new File(folder.getRoot(), "en.jar");
        Manifest manifest;
        try (JarFile saved = new JarFile(file)) {
            manifest = saved.getManifest();
        }
        JarOutputStream out = new JarOutputStream(new FileOutputStream(file), manifest);
        // tagger.properties maps the resource entry name to the class that reads it, so the opener
        // is led to the broken rule book or pretag list.
        out.putNextEntry(new JarEntry("META-INF/tagger.properties"));
        out.write((entry + "=" + resource.getName() + "\n").getBytes("UTF-8"));
        out.putNextEntry(new JarEntry(entry));
        out.write(content.getBytes("UTF-8"));
        out.close();
    }
}
