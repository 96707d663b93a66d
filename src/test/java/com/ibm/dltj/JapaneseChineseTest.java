package com.ibm.dltj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.dltj.gloss.JaGramSetGloss;
import com.ibm.dltj.gloss.ZhDecompGloss;
import com.ibm.dltj.gloss.ZhFreqGloss;
import com.ibm.dltj.gloss.ZhLemmaGloss;
import com.ibm.dltj.gloss.ZhMorphGloss;
import com.ibm.dltj.trellis.TrellisPayload;
import com.ibm.dltj.um.JKOM;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs A8 and A9: Japanese and Chinese text segmented by sessions on dictionaries built in code.
 */
public class JapaneseChineseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /*
     * The states of the Japanese test grammar: 0 starts a sentence and 1 ends it; a word moves
     * to the state of its kind from the states it may follow, at the weight of that connection.
     */
    private static final int NOUN = 2, PARTICLE = 3, STEM = 4, AUXILIARY = 5, UNKNOWN = 6;

    /** The states a phrase may start after. */
    private static final int[] PHRASE_END = { 0, NOUN, PARTICLE, AUXILIARY, UNKNOWN };

    /** A Japanese entry: morphology, the connections into its state and a lemma. */
    private static Gloss ja(Dictionary d, int jkom, boolean phraseStart, boolean dividable,
            String lemma, int state, int weight, int... from) throws DLTException {
        // One connection for each preceding state, all into the same state at the same weight.
        long[] connections = new long[from.length];
        for (int i = 0; i < from.length; i++) {
            connections[i] = JaGramSetGloss.getFlag(from[i], state, weight);
        }
        return d.addMorphGloss(new Gloss[] {
            d.addJAMorphGloss(jkom, 0, phraseStart, dividable),
            d.addJaGramSetGloss(connections),
            d.addLemmaGloss(lemma) });
    }

    private static Dictionary newJapanese() throws DLTException {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        for (int type : new int[] { 1, 11, 32, 34 }) {
            d.registerType(type, "ja");
        }
        return d;
    }

    /**
     * A Japanese dictionary with the reserved entries of unknown words, numerals and the end of
     * text, as a Japanese dictionary holds them, and the words of the tests.
     */
    private static Dictionary japanese() throws DLTException {
        Dictionary d = newJapanese();
        // Unknown words may follow any state, themselves included, at weight 100 against 10 for
        // dictionary nouns.
        d.addWord(TrellisPayload.UNKNOWN.toReservedWord(), ja(d, JKOM.UNKNOWN, true, false, "",
            UNKNOWN, 100, 0, NOUN, PARTICLE, STEM, AUXILIARY, UNKNOWN));
        // Numerals enter as nouns after any phrase end.
        d.addWord(TrellisPayload.NUMBER.toReservedWord(),
            ja(d, JKOM.NOUN, true, false, "", NOUN, 10, PHRASE_END));
        // the end of text follows the last word, a piece that starts no phrase or one that does
        String end = TrellisPayload.LAST_EPSILON.toReservedWord();
        d.addWord(end, ja(d, JKOM.VOID, false, false, "", 1, 0, PARTICLE, AUXILIARY));
        // No end entry is reached from STEM, so the text cannot end on a verb stem.
        d.addWord(end, ja(d, JKOM.VOID, true, false, "", 1, 0, NOUN, UNKNOWN));

        d.addWord("\u65E5\u672C",
            ja(d, JKOM.NOUN, true, false, "\u65E5\u672C", NOUN, 10, PHRASE_END));
        d.addWord("\u672C", ja(d, JKOM.NOUN, true, false, "\u672C", NOUN, 10, PHRASE_END));
        d.addWord("\u8A9E", ja(d, JKOM.NOUN, true, false, "\u8A9E", NOUN, 10, PHRASE_END));
        // This compound is the only dividable entry, so with dwbreak it comes as a group with its
        // pieces 0-2 and 2-3.
        d.addWord("\u65E5\u672C\u8A9E",
            ja(d, JKOM.NOUN, true, true, "\u65E5\u672C\u8A9E", NOUN, 10, PHRASE_END));
        // Code 105 entries start no phrase and may follow only a noun.
        d.addWord("\u306E", ja(d, 105, false, false, "\u306E", PARTICLE, 5, NOUN));
        d.addWord("\u3092", ja(d, 105, false, false, "\u3092", PARTICLE, 5, NOUN));
        d.addWord("\u8AAD\u3093", ja(d, 1, true, false, "\u8AAD\u3080", STEM, 10, PHRASE_END));
        // The auxiliary may follow only the stem, so 読ん must come before it.
        d.addWord("\u3060", ja(d, 20, false, false, "\u305F", AUXILIARY, 5, STEM));
        return d;
    }

    private static Session open(Locale locale, int hints, int flags, Dictionary... dictionaries)
            throws DLTException {
        Session session = new Session(locale);
        session.open(dictionaries, 0, hints, flags);
        return session;
    }

    /** Saves a dictionary and loads it back, as a caller opens one. */
    private Dictionary saved(Dictionary d) throws Exception {
        File file = tmp.newFile();
        d.save(file);
        return new Dictionary(file);
    }

    /** 日本語のマンガ本を読んだ。 */
    private static final String JA_TEXT =
        "\u65E5\u672C\u8A9E\u306E\u30DE\u30F3\u30AC\u672C\u3092\u8AAD\u3093\u3060\u3002";

    /**
     * A8: the words of a Japanese sentence, one by one with dwbreak (a compound with its pieces,
     * an unknown katakana word through the reserved entry), and joined into phrases without
     * dwbreak and decomposition.
     */
    @Test
    public void japaneseSentenceIsSegmentedIntoItsWords() throws Exception {
        Dictionary ja = saved(japanese());
        // マンガ (4-7) has no entry and comes through the reserved unknown entry. The group line
        // precedes the compound and its pieces.
        assertEquals(Arrays.asList(
            "group 0-3 1", "std 0-3 \u65E5\u672C\u8A9E", "std 0-2 \u65E5\u672C", "std 2-3 \u8A9E",
            "std 3-4 \u306E", "unknown 4-7 304", "std 7-8 \u672C", "std 8-9 \u3092",
            "std 9-11 \u8AAD\u3080", "std 11-12 \u305F", "punct 12-13", "break 13 2", "break 13 1"),
            TextAnalysisTest.items(open(Locale.JAPANESE, 1, 1, ja).processText(JA_TEXT)));
        // With hints and flags 0, there is no dwbreak and no decomposition, so words join into
        // phrases such as 本を at 7-9.
        assertEquals(Arrays.asList(
            "std 0-4 \u65E5\u672C\u8A9E", "unknown 4-7 304", "std 7-9 \u672C",
            "std 9-12 \u8AAD\u3080", "punct 12-13", "break 13 2", "break 13 1"),
            TextAnalysisTest.items(open(Locale.JAPANESE, 0, 0, ja).processText(JA_TEXT)));
    }

    /** A8: a katakana word with prolonged sound marks (コーヒー) is one unknown word, not four. */
    @Test
    public void katakanaWordWithProlongedSoundMarkIsOneWord() throws Exception {
        Dictionary ja = saved(japanese());
        // The prolonged sound marks stay inside the katakana run, so 0-4 is one unknown word.
        assertEquals(Arrays.asList("unknown 0-4 304", "punct 4-5", "break 5 2", "break 5 1"),
            TextAnalysisTest.items(open(Locale.JAPANESE, 1, 1, ja).processText("\u30B3\u30FC\u30D2\u30FC\u3002")));
    }

    /** A Chinese entry: a lemma, a frequency (its weight) and the pieces of a compound. */
    private static Gloss zh(Dictionary d, String lemma, ZhFreqGloss frequency, int freq,
            byte... decomposition) throws DLTException {
        ZhLemmaGloss lemmaGloss = new ZhLemmaGloss();
        lemmaGloss.value = lemma;
        frequency.setFreq(freq);
        List<Gloss> glosses = new ArrayList<Gloss>(Arrays.asList(d.addGloss(41, lemmaGloss),
            d.addGloss(frequency instanceof ZhMorphGloss ? 40 : 80, frequency)));
        // Only compounds get a decomposition gloss; an empty list adds none.
        if (decomposition.length > 0) {
            glosses.add(d.addGloss(82, new ZhDecompGloss(decomposition)));
        }
        return d.addMorphGloss(glosses.toArray(new Gloss[glosses.size()]));
    }

    /** The Chinese words of the tests. */
    private Dictionary chinese() throws Exception {
        Dictionary d = Dictionary.createDictionary(new DictionaryInfo());
        for (int type : new int[] { 1, 40, 41, 80, 82 }) {
            d.registerType(type, "zh");
        }
        for (String word : new String[] {
                "\u7814\u7A76", "\u751F\u547D", "\u8D77\u6E90", "\u5341\u5206" }) {
            d.addWord(word, zh(d, word, new ZhFreqGloss(), 100));
        }
        d.addWord("\u6211\u4EEC", zh(d, "\u6211\u4EEC", new ZhMorphGloss(), 50));
        d.addWord("\u7814\u7A76\u751F", zh(d, "\u7814\u7A76\u751F", new ZhFreqGloss(), 150));
        // At 200, 命 makes the path 研究生 命 起源 (150 + 200 + 100 = 450) heavier than 研究 生命起源 (100 +
        // 150 = 250).
        d.addWord("\u547D", zh(d, "\u547D", new ZhFreqGloss(), 200));
        d.addWord("\u4EBA", zh(d, "\u4EBA", new ZhFreqGloss(), 100));
        // The bytes are piece boundaries: 0-2 and 2-4, which appear as the items 4-6 and 6-8 in
        // the test.
        d.addWord("\u751F\u547D\u8D77\u6E90",
            zh(d, "\u751F\u547D\u8D77\u6E90", new ZhFreqGloss(), 150,
                (byte) 0, (byte) 2, (byte) 2, (byte) 4));
        return saved(d);
    }

    /**
     * A9: 我们研究生命起源 is segmented by the lowest weight (研究 生命起源, not the longest first
     * word 研究生), and the compound comes with its pieces.
     */
    @Test
    public void chineseSentenceIsSegmentedByWeight() throws Exception {
        // Hints 1 and flags 0 give the words one by one; the compound still brings its pieces from
        // the decomposition gloss.
        assertEquals(Arrays.asList(
            "std 0-2 \u6211\u4EEC", "std 2-4 \u7814\u7A76", "group 4-8 1", "std 4-8 \u751F\u547D\u8D77\u6E90",
            "std 4-6 \u751F\u547D", "std 6-8 \u8D77\u6E90", "break 8 2", "break 8 1"),
            TextAnalysisTest.items(open(Locale.CHINESE, 1, 0, chinese()).processText(
                "\u6211\u4EEC\u7814\u7A76\u751F\u547D\u8D77\u6E90")));
    }

    /** 昭和四十六年四月二十二日 */
    private static final String JA_DATE =
        "\u662D\u548C\u56DB\u5341\u516D\u5E74\u56DB\u6708\u4E8C\u5341\u4E8C\u65E5";

    /** 三万五千 */
    private static final String ZH_NUMERAL = "\u4E09\u4E07\u4E94\u5343";

    /**
     * A8, A9: the default break rules make a Japanese date, in Han numerals or in digits, and a
     * Chinese numeral one token each and give them their normalised lemmas beside the token:
     * 1971-4-22, 2026-12-12 and 35000; a dictionary word that starts with a numeral (十分) stays a
     * word.
     */
    @Test
    public void datesAndNumeralsAreNormalised() throws Exception {
        // The era date 昭和四十六年 becomes the year 1971, after NORMALIZED_DATE_PREFIX.
        assertEquals(Arrays.asList("group 0-12 1", "unknown 0-12 300",
            "std 0-12 " + HanNormalizer.NORMALIZED_DATE_PREFIX + "1971-4-22",
            "break 12 2", "break 12 1"),
            TextAnalysisTest.items(open(Locale.JAPANESE, 1, 0, saved(japanese())).processText(JA_DATE)));
        assertEquals(Arrays.asList("group 0-10 1", "unknown 0-10 105",
            "std 0-10 " + HanNormalizer.NORMALIZED_DATE_PREFIX + "2026-12-12", "break 10 2", "break 10 1"),
            TextAnalysisTest.items(open(Locale.JAPANESE, 1, 0, saved(japanese())).processText("2026/12/12")));

        // One session serves both texts below.
        Session zh = open(Locale.CHINESE, 1, 0, chinese());
        assertEquals(Arrays.asList(
            "group 0-4 1", "unknown 0-4 300", "std 0-4 35000", "std 4-5 \u4EBA", "break 5 2", "break 5 1"),
            TextAnalysisTest.items(zh.processText(ZH_NUMERAL + "\u4EBA")));
        // 十分 is a dictionary word, so it is not read as the numeral 十 followed by 分.
        assertEquals(Arrays.asList("std 0-2 \u5341\u5206", "break 2 2", "break 2 1"),
            TextAnalysisTest.items(zh.processText("\u5341\u5206")));
    }

    /** A Japanese dictionary without the reserved entries cannot analyse text. */
    @Test
    public void japaneseDictionaryWithoutReservedEntriesIsRejected() throws Exception {
        Dictionary d = newJapanese();
        // Only an ordinary word: the unknown, numeral and end-of-text entries are absent.
        d.addWord("\u672C", ja(d, JKOM.NOUN, true, false, "\u672C", NOUN, 10, PHRASE_END));
        // Opening succeeds; the missing entries are detected only when text is processed.
        Session session = open(Locale.JAPANESE, 1, 1, d);
        try {
            session.processText("\u672C");
            fail();
        } catch (DLTException e) {
            assertEquals(Messages.getString("invalid.dict"), e.getMessage());
        }
    }
}
