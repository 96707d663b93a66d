import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.fst.NodeBSearch;
import com.ibm.dltj.fst.NodeGloss;
import com.ibm.dltj.fst.NodePtrGloss;
import com.ibm.dltj.fst.NodeTable;
import com.ibm.dltj.fst.WritableNode;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.token.TokenType;
import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the binary run-time resources of the library under a resource folder:
 * <ul>
 * <li><code>com/ibm/dltj/gloss/case.rule.dat</code>, the case automaton of CaseGloss.CaseExtractor;</li>
 * <li><code>com/ibm/dltj/token/classifier.rule.dat</code>, the token classifier of TokenType;</li>
 * <li><code>com/ibm/dltj/data/dltb_default.dic</code>, the default break rules, a dictionary saved by
 * Dictionary.save.</li>
 * </ul>
 * Run it after the library compiles:
 * <pre>
 * mvn -q compile
 * java -cp target/classes:$HOME/.m2/repository/com/ibm/icu/icu4j/74.2/icu4j-74.2.jar \
 *     src/tools/ResourceGenerator.java src/main/resources
 * </pre>
 */
public class ResourceGenerator {

    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "src/main/resources");
        writeCaseRules(new File(root, "com/ibm/dltj/gloss/case.rule.dat"));
        writeClassifierRules(new File(root, "com/ibm/dltj/token/classifier.rule.dat"));
        writeBreakRules(new File(root, "com/ibm/dltj/data/dltb_default.dic"));
    }

    static DataOutputStream open(File file) throws IOException {
        file.getParentFile().mkdirs();
        return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    }

    //--------------------------------------------------------------------------------------
    // Character properties shared by the tables
    //--------------------------------------------------------------------------------------

    /** Clause ending punctuation besides the sentence terminals. */
    static final String CLAUSE_END = ",;:\u060C\u061B\u3001\uFF0C\uFF1A\uFF1B";

    static boolean isSentenceEnd(char c) {
        return UCharacter.hasBinaryProperty(c, UProperty.S_TERM);
    }

    static boolean isMark(char c) {
        int type = Character.getType(c);
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
            || type == Character.ENCLOSING_MARK;
    }

    static boolean isLetter(char c) {
        return Character.isLetter(c) || Character.isIdeographic(c);
    }

    /** True for the punctuation and symbol categories. */
    static boolean isPunctuation(char c) {
        switch (Character.getType(c)) {
        case Character.CONNECTOR_PUNCTUATION:
        case Character.DASH_PUNCTUATION:
        case Character.START_PUNCTUATION:
        case Character.END_PUNCTUATION:
        case Character.INITIAL_QUOTE_PUNCTUATION:
        case Character.FINAL_QUOTE_PUNCTUATION:
        case Character.OTHER_PUNCTUATION:
        case Character.MATH_SYMBOL:
        case Character.CURRENCY_SYMBOL:
        case Character.MODIFIER_SYMBOL:
        case Character.OTHER_SYMBOL:
            return true;
        default:
            return false;
        }
    }

    /** Prolonged sound marks, letters of no script that continue kana words. */
    static final String KANA_EXTRA = "\u30FC\uFF70\uFF9E\uFF9F";

    //--------------------------------------------------------------------------------------
    // case.rule.dat
    //--------------------------------------------------------------------------------------

    /** Character classes of the case automaton, the offsets from a state to its next states. */
    static final int CASE_OTHER = 0, CASE_LOWER = 1, CASE_UPPER = 2, CASE_TITLE = 3;

    /*
     * Case masks of the states: CaseGloss proper case >> 3 with FLAG_NEW_CASES >> 3 (0x20), so that
     * CaseExtractor.getCaseMask gives FLAG_NEW_CASES | PROPER_CASE_xxx.
     */
    static final byte LOWER = 0x23, TITLE = 0x22, UPPER = 0x21, CRAZY = 0x20;

    /**
     * The case automaton. Each state takes five bytes: its case mask, then its next states for
     * OTHER, LOWER, UPPER and TITLE characters. A state is the index of its first next state, so
     * the start state is 1. Characters without case leave the state as it is, and a string
     * without cased letters is lower case.
     */
    static final byte[] CASE_FSA = {
        // mask  other lower upper title
        LOWER,   1,    6,   11,   16,   //  1: no cased letter yet
        LOWER,   6,    6,   26,   26,   //  6: lower case
        TITLE,  11,   16,   21,   26,   // 11: a single capital
        TITLE,  16,   16,   26,   26,   // 16: a capital, then lower case
        UPPER,  21,   26,   21,   26,   // 21: two or more capitals
        CRAZY,  26,   26,   26,   26,   // 26: mixed case
    };

    /** A string that ends in each state of the case automaton, in the order of CASE_FSA. */
    static final String[] CASE_SAMPLES = { "", "a", "A", "Aa", "AA", "aA" };

    /** The next state of the case automaton, states counted from 0 in the order of CASE_FSA. */
    static int nextCase(int state, int cls) {
        return (CASE_FSA[5 * state + 1 + cls] - 1) / 5;
    }

    static int caseClass(char c) {
        if (Character.isLowerCase(c)) return CASE_LOWER;
        if (Character.isUpperCase(c)) return CASE_UPPER;
        if (Character.isTitleCase(c)) return CASE_TITLE;
        return CASE_OTHER;
    }

    /**
     * Layout: int 2; 4096 ints of sixteen 2-bit character classes each; int 8; int size; the
     * automaton.
     */
    static void writeCaseRules(File file) throws IOException {
        DataOutputStream out = open(file);
        out.writeInt(2);
        for (int block = 0; block < 0x1000; block++) {
            int classes = 0;
            for (int i = 0; i < 16; i++) {
                classes |= caseClass((char) (block << 4 | i)) << (2 * i);
            }
            out.writeInt(classes);
        }
        out.writeInt(8);
        out.writeInt(CASE_FSA.length);
        out.write(CASE_FSA);
        out.close();
    }

    //--------------------------------------------------------------------------------------
    // classifier.rule.dat
    //--------------------------------------------------------------------------------------

    /** Character classes of the token classifier. */
    static final int T_OTHER = 0, T_LOWER = 1, T_UPPER = 2, T_TITLE = 3, T_LETTER = 4, T_ARABIC = 5,
        T_HEBREW = 6, T_HIRAGANA = 7, T_KATAKANA = 8, T_HANGUL = 9, T_HAN = 10, T_DIGIT = 11,
        T_CLAUSE_END = 12, T_PUNCT = 13, T_MARK = 14, T_CLASSES = 15;

    /** The type of a token made of one character of each class. */
    static final TokenType[] CLASS_TYPE = {
        TokenType.Token, TokenType.LowercaseAlphabetic, TokenType.UppercaseAlphabetic,
        TokenType.TitlecaseAlphabetic, TokenType.Alphabetic, TokenType.Arabic, TokenType.Hebrew,
        TokenType.Hiragana, TokenType.Katakana, TokenType.Hangul, TokenType.Han, TokenType.Numeric,
        TokenType.ClauseEndingPunctuation, TokenType.Punctuation, TokenType.Token
    };

    static int tokenClass(char c) {
        if (KANA_EXTRA.indexOf(c) >= 0) return T_KATAKANA;
        if (c == '\u0640') return T_ARABIC;
        if (Character.isDigit(c)) return T_DIGIT;
        if (isMark(c)) return T_MARK;
        if (isLetter(c)) {
            switch (Character.UnicodeScript.of(c)) {
            case ARABIC: return T_ARABIC;
            case HEBREW: return T_HEBREW;
            case HIRAGANA: return T_HIRAGANA;
            case KATAKANA: return T_KATAKANA;
            case HANGUL: return T_HANGUL;
            case HAN: return T_HAN;
            default: break;
            }
            if (Character.isLowerCase(c)) return T_LOWER;
            if (Character.isUpperCase(c)) return T_UPPER;
            if (Character.isTitleCase(c)) return T_TITLE;
            return T_LETTER;
        }
        if (isSentenceEnd(c) || CLAUSE_END.indexOf(c) >= 0) return T_CLAUSE_END;
        if (isPunctuation(c)) return T_PUNCT;
        return T_OTHER;
    }

    /*
     * States of the classifier, in this order: nothing read yet (the start state), one state per
     * TokenType (the type of the characters read so far), a single capital, and a number followed
     * by a separator.
     */
    static final TokenType[] TYPES = TokenType.values();
    static final int S_EMPTY = 0, S_CAPITAL = TYPES.length + 1, S_NUMBER_SEP = TYPES.length + 2,
        S_STATES = TYPES.length + 3;

    static int state(TokenType type) {
        return type.ordinal() + 1;
    }

    /** The type of two runs together: the nearest type both belong to. */
    static TokenType common(TokenType a, TokenType b) {
        while (!b.isSubType(a)) {
            a = TokenType.valueOf(a.getParentRegexCode());
        }
        return a;
    }

    static TokenType stateType(int state) {
        if (state == S_CAPITAL) return TokenType.TitlecaseAlphabetic;
        if (state == S_EMPTY || state == S_NUMBER_SEP) return TokenType.Token;
        return TYPES[state - 1];
    }

    static int nextState(int state, int cls) {
        if (state == S_EMPTY) {
            return cls == T_UPPER ? S_CAPITAL : state(CLASS_TYPE[cls]);
        }
        if (state == S_NUMBER_SEP) {
            // "3.14" and "1,000" are numbers
            return state(cls == T_DIGIT ? TokenType.Numeric : TokenType.Token);
        }
        if (state == S_CAPITAL && cls == T_UPPER) {
            return state(TokenType.UppercaseAlphabetic);
        }
        TokenType type = stateType(state);
        if (cls == T_MARK) {
            // combining marks belong to the letters they follow
            boolean word = type.isSubType(TokenType.WordLikeToken) && !type.isSubType(TokenType.Numeric);
            return state(word ? type : TokenType.Token);
        }
        if (type == TokenType.TitlecaseAlphabetic && cls == T_LOWER) return state(type);
        if (type == TokenType.Numeric && cls == T_CLAUSE_END) return S_NUMBER_SEP;
        return state(common(type, CLASS_TYPE[cls]));
    }

    /**
     * Layout: int 8; 65536 bytes of character classes; int 16; int length; the automaton as chars.
     * A state takes T_CLASSES + 1 chars and is the index of its second one: FSA[s-1] is the
     * TokenType code of its text and FSA[s+class] the next state, so the start state is 1.
     */
    static void writeClassifierRules(File file) throws IOException {
        int width = T_CLASSES + 1;
        DataOutputStream out = open(file);
        out.writeInt(8);
        for (int c = 0; c < 0x10000; c++) {
            out.writeByte(tokenClass((char) c));
        }
        out.writeInt(16);
        out.writeInt(S_STATES * width);
        for (int state = 0; state < S_STATES; state++) {
            out.writeChar(stateType(state).getRegexCode());
            for (int cls = 0; cls < T_CLASSES; cls++) {
                out.writeChar(nextState(state, cls) * width + 1);
            }
        }
        out.close();
    }

    //--------------------------------------------------------------------------------------
    // dltb_default.dic
    //--------------------------------------------------------------------------------------

    /*
     * Letters make runs of one script; each run is a word of its RBBI category. Han letters are
     * words of one character each, so that a dictionary match may end at any of them. Letters of
     * the other scripts make runs of category 200, which carry the CaseGloss of their case.
     */
    static final Character.UnicodeScript[] RUN_SCRIPTS = {
        Character.UnicodeScript.ARABIC, Character.UnicodeScript.HEBREW, Character.UnicodeScript.THAI,
        Character.UnicodeScript.LAO, Character.UnicodeScript.DEVANAGARI, Character.UnicodeScript.HANGUL,
        Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA, Character.UnicodeScript.HAN
    };
    static final int[] RUN_CATEGORIES = { 310, 311, 320, 321, 330, 303, 301, 304, 300, 200 };
    static final int ARABIC_RUN = 0, HIRAGANA_RUN = 6, KATAKANA_RUN = 7, HAN_RUN = 8,
        OTHER_RUN = RUN_SCRIPTS.length;

    static int run(char c) {
        int i = Arrays.asList(RUN_SCRIPTS).indexOf(Character.UnicodeScript.of(c));
        return i < 0 ? OTHER_RUN : i;
    }

    /*
     * Runs of Han numerals are numbers for HanNormalizer (payload NUMBER), and with the units of a
     * date after them dates (payload HAN_DATE): a year and a month, a month and a day, or the year
     * of an era, then the rest of the date. A lone year, month or day stays a number and a Han
     * letter, so that the dictionary words starting at the unit (the decades of Chinese, such as
     * \u516B\u5341 \u5E74\u4EE3) still match.
     * Neither has the break flag, so that the trellis analyzers take them through the trellis,
     * which normalises them. The zeros only continue a number, as a lone zero has no value.
     */
    static final String HAN_DIGITS = "\u4E00\u4E8C\u4E09\u56DB\u4E94\u516D\u4E03\u516B\u4E5D"
        + "\u5341\u767E\u5343\u4E07\u842C\u4EBF\u5104\u5146\u4E24\u5169";
    static final String HAN_NUMERALS = HAN_DIGITS + "\u3007\u96F6";
    static final char YEAR = '\u5E74', MONTH = '\u6708', DAY = '\u65E5', FIRST_YEAR = '\u5143';

    /** The eras of HanNormalizer. */
    static final String[] ERAS = {
        "\u6C11\u56FD", "\u6C11\u570B", "\u660E\u6CBB", "\u5927\u6B63", "\u662D\u548C", "\u5E73\u6210"
    };

    /** Line breaks besides the carriage return. */
    static final String NEW_LINE = "\n\u000B\u000C\u0085\u2028\u2029";

    static GlossCollection gloss(Dictionary dict, Object... spec) throws Exception {
        return new GlossCollection(dict.addGloss(85, TokenClassGloss.fromSpec(Arrays.asList(spec))), dict);
    }

    /** The gloss of a rule with the case of the text that reaches the given case state. */
    static GlossCollection casedGloss(Dictionary dict, int state, Object... spec) throws Exception {
        GlossCollection rule = new GlossCollection(TokenClassGloss.fromSpec(Arrays.asList(spec)));
        rule.add(dict.addGloss(28, new CaseGloss(CASE_SAMPLES[state])));
        return new GlossCollection(dict.addGloss(85, TokenClassGloss.create(rule)), dict);
    }

    /** A final node: its gloss, then a search node for the characters that continue the token. */
    static NodePtrGloss runNode(GlossCollection gloss) throws Exception {
        NodePtrGloss node = new NodePtrGloss();
        node.setGloss(gloss);
        node.set_trans(0, new NodeBSearch());
        return node;
    }

    /** A final node that nothing continues. */
    static NodeGloss singleNode(GlossCollection gloss) throws Exception {
        NodeGloss node = new NodeGloss();
        node.setGloss(gloss);
        return node;
    }

    /** Adds the transition from a final node on c; characters are added in ascending order. */
    static void link(NodePtrGloss from, char c, Node to) throws Exception {
        ((WritableNode) from.get_trans(0)).addChar(c, 0, to);
    }

    /**
     * The break rules are a net with loops, so that one match covers a whole run. A rule matches
     * at every position: the root is a table with a transition for every char, U+FFFF (the end of
     * the text) included. The net is built from the fst node classes, as Dictionary.addWord
     * cannot make loops, and saved by Dictionary.save in the object format; it loads through the
     * integer net, as BreakIteratorManager loads it with flags 0.
     */
    static void writeBreakRules(File file) throws Exception {
        file.getParentFile().mkdirs();
        DictionaryInfo info = new DictionaryInfo();
        info.setCyclic(true);
        Dictionary dict = Dictionary.createDictionary(Dictionary.DLT_CREATE_OBJECT_FORMAT, file, info);
        dict.registerType(28, "default");
        dict.registerType(85, "default");

        NodePtrGloss[] runs = new NodePtrGloss[OTHER_RUN];
        for (int i = 0; i < runs.length; i++) {
            runs[i] = i == HAN_RUN
                ? runNode(gloss(dict, RUN_CATEGORIES[i], "break", "word", "lookup"))
                : runNode(gloss(dict, RUN_CATEGORIES[i], "word", "lookup"));
        }
        // runs of the other scripts, one node a state of the case automaton
        NodePtrGloss[] cased = new NodePtrGloss[CASE_SAMPLES.length];
        for (int i = 0; i < cased.length; i++) {
            cased[i] = runNode(casedGloss(dict, i, RUN_CATEGORIES[OTHER_RUN], "word", "lookup"));
        }
        // Han numbers and dates; the first letter of an era is a Han letter that may go on
        GlossCollection date = gloss(dict, 300, "word", "lookup", "HAN_DATE");
        NodePtrGloss hanNumber = runNode(gloss(dict, 300, "word", "lookup", "NUMBER"));
        NodePtrGloss eraYear = runNode(date);
        NodePtrGloss yearMonth = runNode(date);
        NodeGloss day = singleNode(date);
        NodeBSearch year = new NodeBSearch(), yearNumber = new NodeBSearch(), month = new NodeBSearch(),
            monthNumber = new NodeBSearch(), era = new NodeBSearch(), eraNumber = new NodeBSearch(),
            eraFirstYear = new NodeBSearch();
        for (char c : HAN_NUMERALS.toCharArray()) {
            link(hanNumber, c, hanNumber);
            year.addChar(c, 0, yearNumber);
            yearNumber.addChar(c, 0, yearNumber);
            link(yearMonth, c, monthNumber);
            month.addChar(c, 0, monthNumber);
            monthNumber.addChar(c, 0, monthNumber);
            era.addChar(c, 0, eraNumber);
            eraNumber.addChar(c, 0, eraNumber);
            link(eraYear, c, yearNumber);
        }
        link(hanNumber, YEAR, year);
        link(hanNumber, MONTH, month);
        yearNumber.addChar(MONTH, 0, yearMonth);
        monthNumber.addChar(DAY, 0, day);
        era.addChar(FIRST_YEAR, 0, eraFirstYear);
        eraFirstYear.addChar(YEAR, 0, eraYear);
        eraNumber.addChar(YEAR, 0, eraYear);
        Map<Character, NodePtrGloss> eraStarts = new HashMap<Character, NodePtrGloss>();
        for (String name : ERAS) {
            if (!eraStarts.containsKey(name.charAt(0))) {
                eraStarts.put(name.charAt(0), runNode(runs[HAN_RUN].getGloss()));
            }
            link(eraStarts.get(name.charAt(0)), name.charAt(1), era);
        }
        // digits, with "." or "," between digits
        NodePtrGloss number = runNode(gloss(dict, 103, "break", "unknown"));
        NodeBSearch numberSep = new NodeBSearch();
        link(number, '.', numberSep);
        link(number, ',', numberSep);
        // three runs of ASCII or full-width digits with "/" or "-" between them are dates
        NodePtrGloss alnumDate = runNode(gloss(dict, 105, "word", "lookup", "ALNUM_DATE"));
        NodeBSearch firstSep = new NodeBSearch(), middle = new NodeBSearch(), secondSep = new NodeBSearch();
        link(number, '-', firstSep);
        link(number, '/', firstSep);
        middle.addChar('-', 0, secondSep);
        middle.addChar('/', 0, secondSep);
        // white space with no line break, one line break (the last char a CR, or not), and a
        // blank line, a paragraph end
        GlossCollection white = gloss(dict, 10, "break");
        NodePtrGloss space = runNode(white);
        NodePtrGloss line = runNode(white);
        NodePtrGloss lineCR = runNode(white);
        NodePtrGloss paragraph = runNode(gloss(dict, 13, "break", "eop"));
        NodePtrGloss stop = runNode(gloss(dict, 11, "break", "lookup", "punct", "eos"));
        NodeGloss clause = singleNode(gloss(dict, 8, "break", "lookup", "punct"));
        NodeGloss apostrophe = singleNode(gloss(dict, 2, "break", "lookup", "punct"));
        NodeGloss punct = singleNode(gloss(dict, 1, "break", "lookup", "punct"));
        GlossCollection unknown = gloss(dict, 0, "break", "unknown");
        NodeGloss other = singleNode(unknown);
        NodePtrGloss highSurrogate = runNode(unknown);
        NodeGloss end = singleNode(gloss(dict, 0, "break"));

        NodeTable root = new NodeTable();
        for (int i = 0; i < 0x10000; i++) {
            char c = (char) i;
            Node first;
            if (c == '\uFFFF') {
                first = end;
            } else if (c == '\r') {
                first = lineCR;
                link(space, c, lineCR);
                link(line, c, paragraph);
                link(lineCR, c, paragraph);
                link(paragraph, c, paragraph);
            } else if (NEW_LINE.indexOf(c) >= 0) {
                first = line;
                link(space, c, line);
                link(line, c, paragraph);
                link(lineCR, c, c == '\n' ? line : paragraph);
                link(paragraph, c, paragraph);
            } else if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                first = space;
                link(space, c, space);
                link(line, c, line);
                link(lineCR, c, line);
                link(paragraph, c, paragraph);
            } else if (Character.isDigit(c)) {
                first = number;
                link(number, c, number);
                numberSep.addChar(c, 0, number);
                if (c <= '9' || c >= '\uFF10' && c <= '\uFF19') {
                    firstSep.addChar(c, 0, middle);
                    middle.addChar(c, 0, middle);
                    secondSep.addChar(c, 0, alnumDate);
                    link(alnumDate, c, alnumDate);
                }
            } else if (isLetter(c) && run(c) == OTHER_RUN && KANA_EXTRA.indexOf(c) < 0 && c != '\u0640') {
                first = cased[nextCase(0, caseClass(c))];
                for (int state = 0; state < cased.length; state++) {
                    link(cased[state], c, cased[nextCase(state, caseClass(c))]);
                }
            } else if (isLetter(c)) {
                int r = run(c);
                int start = r != OTHER_RUN ? r : c == '\u0640' ? ARABIC_RUN : KATAKANA_RUN;
                first = HAN_DIGITS.indexOf(c) >= 0 ? hanNumber : eraStarts.getOrDefault(c, runs[start]);
                if (r != HAN_RUN && r != OTHER_RUN) link(runs[r], c, runs[r]);
                if (KANA_EXTRA.indexOf(c) >= 0) {
                    link(runs[HIRAGANA_RUN], c, runs[HIRAGANA_RUN]);
                    link(runs[KATAKANA_RUN], c, runs[KATAKANA_RUN]);
                } else if (c == '\u0640') {
                    // the tatweel lengthens Arabic words
                    link(runs[ARABIC_RUN], c, runs[ARABIC_RUN]);
                }
            } else if (isMark(c)) {
                // combining marks belong to the letters they follow
                first = other;
                for (NodePtrGloss r : runs) {
                    link(r, c, r);
                }
                for (NodePtrGloss r : cased) {
                    link(r, c, r);
                }
                link(hanNumber, c, hanNumber);
                for (NodePtrGloss start : eraStarts.values()) {
                    link(start, c, start);
                }
            } else if (isSentenceEnd(c)) {
                first = stop;
                link(stop, c, stop);
            } else if (CLAUSE_END.indexOf(c) >= 0) {
                first = clause;
            } else if (c == '\'' || c == '\u2019') {
                first = apostrophe;
            } else if (isPunctuation(c)) {
                first = punct;
            } else if (Character.isHighSurrogate(c)) {
                first = highSurrogate;
            } else {
                first = other;
                if (Character.isLowSurrogate(c)) link(highSurrogate, c, other);
            }
            root.set_trans(c, first);
        }
        dict.getNet().setFirstNode(root);
        dict.save();
    }
}
