package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossListElement;
import com.ibm.dltj.util.Utils;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.CharacterIterator;
import java.util.BitSet;
import java.util.StringTokenizer;

/**
 * Gloss for representing a term's case.  That is, the arrangement of upper and lower case characters for a term.
 * All of the possible cases can all be represented and, believe it or not,
 * all efficiently represented.
 */

public final class CaseGloss extends Gloss {
    static String copyright() { return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n"; }

    /**
     * The proper case, the flags and the permitted case bits.
     */
    private int _case;

    /**
     * Typically null, but can be a bit set indicatating upper case (true) or lower case (false) for every
     * character in a word or phrase.
     */
    private BitSet _crazyCase;

    private final static int OLD_CASE_LOWER = 0x01;
    private final static int OLD_CASE_UPPER = 0x02;
    private final static int OLD_CASE_FIRST_TITLE = 0x04;
    private final static int OLD_CASE_ALL_TITLE = 0x08;
    private final static int OLD_CASE_CRAZY = 0x10;

    /**
     * This bit is added when the new encoding of case information is used.
     */
    private final static int FLAG_NEW_CASES = 256;

    /**
     * This case allows all characters to be lower case.
     */
    public final static int PROPER_CASE_LOWER = 0x18;   // 24
    /**
     * This case has the first character title cased.
     */
    public final static int PROPER_CASE_TITLE = 0x10;   // 16
    /**
     * This case allows all characters to be upper case.
     */
    public final static int PROPER_CASE_UPPER = 0x08;   //  8
    /**
     * This case allows any casing of characters.
     */
    public final static int PROPER_CASE_CRAZY = 0x00;   //  0

    /**
     * Indicates that case applied is permanently assigned.  In general the case applied to a parsed
     * string is computed as the parse takes place.  However, permanent case types are not affected
     * by the application of other cases, and so don't need to be recomputed.
     */
    private static final int FLAG_MASK_SPECIFIED = 0x20;   // 32

    /**
     * This is the mask to be applied for obtaining only the proper casing associated with the value.
     */
    public final static int PROPER_CASE_MASK = 0x18;  // 24

    private static final int SHIFT_MASK = 0x38;            // 56

    private static final int FLAG_ALL_WORDS_TITLE = 0x200; //512

    /**
     * Permits lower casing.
     */
    public final static int PERMITS_CASE_LOWER      = 0x01000000;

    /**
     * Permits title casing of all words.
     */
    public final static int PERMITS_CASE_TITLE      = 0x02000000;

    /**
     * Permits upper casing.
     */
    public final static int PERMITS_CASE_UPPER      = 0x04000000;

    /**
     * Permits title casing of the first word.
     */
    public final static int PERMITS_CASE_TITLE_FIRST = 0x08000000;

    /**
     * Permits crazy casing.
     */
    public final static int PERMITS_CASE_CRAZY      = 0x10000000;

    /**
     * Bit mask for accessing the acceptable casing methods.
     */
    private final static int PERMITTED_CASE_MASK = 0xff000000;
    /**
     * Bit shift of the permitted case bits.
     */
    private final static int PERMITTED_CASE_FILTER_SHIFT = 24;

    public final static int FILTERED_INDEX_MAX = 256;

    /*
     * Mask methods: each byte holds the permitted case bits (as seen after >>> 24)
     * for one proper case; the lowest byte is used for lower case, then title,
     * upper and crazy case.
     */
    public final static int MASK_METHOD_PROMOTE = 0x04040607;

    public final static int MASK_METHOD_PROMOTE_TITLE_FIRST_ONLY = 0x0404060D;

    public final static int MASK_METHOD_PROPER = 0x00040201;

    public final static int MASK_METHOD_PROPER_TITLE_FIRST = 0x00040209;

    public final static int MASK_METHOD_DEMOTE = 0x01070301;

    public final static int MASK_METHOD_ALLCASE = 0x07070707;

    public final static int MASK_METHOD_ALLCASE_CRAZY = 0x17171717;

    public final static int MASK_METHOD_ADD_CRAZY = 0x10000000;

    public final static int MASK_EXPAND_PROPER = 0x10040201;

    public final static int MASK_EXPAND_TITLE = 0x10040A01;

    public final static int MASK_EXPAND_FIRSTWORD_SPELL = 0x10040A00;

    /**
     * A string's case depends on its surroundings.
     */
    public final static int MASK_EXPAND_COMPOUND = 0x17040301;

    /**
     * Generic word delimiters used as part of all-title casing.
     */
    private final static String WORD_DELIM = " -\u2007\u3000\u2010";

    /**
     * A mapping of the old bitmap to the new case value.
     */
    private static short[] OLD_CASE_MAPPING = {
        OLD_CASE_LOWER,                  FLAG_NEW_CASES|PROPER_CASE_LOWER,
        OLD_CASE_UPPER,                  FLAG_NEW_CASES|PROPER_CASE_UPPER,
        OLD_CASE_FIRST_TITLE,            FLAG_NEW_CASES|PROPER_CASE_TITLE,
        OLD_CASE_ALL_TITLE,              FLAG_NEW_CASES|PROPER_CASE_CRAZY|FLAG_ALL_WORDS_TITLE,
        OLD_CASE_CRAZY,                  FLAG_NEW_CASES|PROPER_CASE_CRAZY
    };

    /**
     * Access to the character case FSA table.
     */
    public static class CaseExtractor {

        /**
         * The FSA automaton used to recognize all cases of a substring.
         */
        public static final byte[] FSA;

        /**
         * The character map index.
         */
        public static final int[] char_map;

        /**
         * The starting node of the DFSA
         */
        public static final int FIRST_NODE = 1;

        static final int CHAR_SIZE = 0x10000;
        static final int POINT_SHIFT = 2;
        static final int POINT_MASK = (1 << POINT_SHIFT) - 1;
        static final int POINTS_PER_INT_SHIFT = 4;
        static final int POINTS_PER_INT_MASK = (1 << POINTS_PER_INT_SHIFT) - 1;

        static {
            try {
                InputStream cdis = CaseExtractor.class.getResourceAsStream
                    ("case.rule.dat");
                DataInput din = new DataInputStream(cdis);

                /*
                  format file as follows:

                  int: version
                  int[]: encoded character map
                  int: version
                  int: fsa data length
                  fsa data
                */

                int version = din.readInt();

                // Version checks are asserts, so with assertions off a different file layout is
                // read without complaint.
                assert version == 2;

                // 0x10000 chars at sixteen per int gives 4096 ints, one per block of the whole
                // char range.
                char_map = new int[CHAR_SIZE >> POINTS_PER_INT_SHIFT];

                for (int i = 0; i < char_map.length; i ++) {
                    char_map[i] = din.readInt();
                }

                version = din.readInt();
                assert version == 8;

                int sz = din.readInt();
                FSA = new byte[sz];
                din.readFully(FSA);

            }
            catch (IOException e) {
                // A missing or short resource fails class loading, since the final tables cannot
                // be left unset.
                throw new Error("CaseGloss static initialization", e);
            }
        }

        /**
         * compute the offset from a state of a character.
         * @param c the input character
         * @return the offset addition to take from a state with the given character.
         */
        public static int getOffset(char c) {
            // Each int of the map holds sixteen 2-bit offsets; e.g. char 0x0013 reads int 1, bits
            // 6 and 7, so an offset is 0 to 3.
            return (char_map[c >> POINTS_PER_INT_SHIFT] >>
                    (2 * (c & POINTS_PER_INT_MASK))) &
                POINT_MASK;
        }

        /**
         * Compute the state of the FSA reached by taking an input character
         * from a given state.
         * @param inNode the node to take a step from
         * @param c the next input character
         * @return the newly reached node
         */
        public static int takeStep(int inNode, char c) {
            return FSA[inNode + getOffset(c)];
        }

        /**
         * Take an input value for and input character and return the next FSA
         * state reached.
         * @param inNode the node to take a step from
         * @param offset the precomputed transition for a value the given character.
         * @return the newly reached node
         */
        public static int takeStepWithOffset(int inNode, int offset) {
            return FSA[inNode + offset];
        }

        /**
         * Return the case mask associated with the given state.
         * @param inNode the node of the state to get the case mask for
         */
        public static int getCaseMask(int inNode) {
            // The case mask of a node sits in the byte just before it, so node values must be at
            // least 1; shifting by 3 places it in the proper case bits.
            return FSA[inNode - 1] << 3;
        }

        /**
         * Compute the set of cases associated with a string within a character iterator.
         * @param iter the character iterator which contains the string
         * @param start the start offset of the string within the iterator
         * @param exclEnd the non-inclusive end offset of the string within the iterator.
         * @return the set of cases associated with the string.
         */
        public static int getSubStringCase(CharacterIterator iter, int start, int exclEnd) {
            int node = FIRST_NODE;

            for (int i = start; i < exclEnd; i++) {
                node = takeStep(node, iter.setIndex(i));
            }

            return getCaseMask(node);
        }

        /**
         * Compute the set of cases associated with a string within a character iterator.
         * @param iter the character iterator which contains the string
         * @param start the start offset of the string within the iterator
         * @param lgt the non-inclusive end offset of the string within the iterator.
         * @param useTitle if true the case is expanded with MASK_EXPAND_TITLE,
         * if false with MASK_EXPAND_PROPER.
         * @return the set of cases associated with the string.
         */
        public static int getSubStringCaseMask(CharacterIterator iter, int start, int lgt, boolean useTitle) {
            int result = getSubStringCase(iter, start, lgt);
            result = applyMethod(result, useTitle ? MASK_EXPAND_TITLE : MASK_EXPAND_PROPER);
            return result;
        }

        /**
         * A handy method for computing a strings case.
         * @param str the string for which a CaseGloss is to be computed.
         * @return the set of cases associated with the string.
         */
        public static int getSubStringCase(String str) {
            int len = str.length();
            int node = FIRST_NODE;

            for (int i = 0; i < len; i++) {
                node = takeStep(node, str.charAt(i));
            }

            return getCaseMask(node);
        }
    }

    /**
     * Create an empty CaseGloss.
     */
    public CaseGloss() { }

    /**
     * The word is collected during parsing and the sub string case is computed.
     * @param subStr the string used to compute the case.
     */
    public CaseGloss(String subStr) {
        _case = CaseExtractor.getSubStringCase(subStr);
        // Only a mixed case without the all-words-title flag needs the per-character bit set;
        // other cases can be rebuilt from the proper case.
        if (isCrazyCase() && !isAllTitleCase()) {
            _crazyCase = computeCrazyCase(subStr);
        } else {
            _crazyCase = null;
        }
    }

    /**
     * Create a new CaseGloss containing all it's required data.
     * @param iter the character iterator that contains the string to compute the case for.
     * @param start the begining (inclusive) location.
     * @param exclEnd the end (un-inclusive) location.
     */
    public CaseGloss(CharacterIterator iter, int start, int exclEnd) {
        _case = CaseExtractor.getSubStringCase(iter, start, exclEnd);
        if (isCrazyCase() && !isAllTitleCase()) {
            _crazyCase = computeCrazyCase(iter, start, exclEnd);
        } else {
            _crazyCase = null;
        }
    }

    private CaseGloss(int  c, BitSet b) {
        _case = c;
        _crazyCase = b;
    }

    /**
     * Apply this gloss's case to the given string.
     * @param str the string to be cased.
     * @return the cased string, or null if <code>str</code> is null.
     */
    public String getCase(String str) {
        if (str == null) return null;

        switch (_case & PROPER_CASE_MASK) {
        case PROPER_CASE_LOWER:
            str = str.toLowerCase();
            break;
        case PROPER_CASE_TITLE:
            str = firstTitleCase(str);
            break;
        case PROPER_CASE_UPPER:
            str = str.toUpperCase();
            break;
        case PROPER_CASE_CRAZY:
            // All-title case is stored as crazy case plus a flag, so the flag must be tested
            // before the bit set is used.
            if ((_case & FLAG_ALL_WORDS_TITLE) != 0) {
                str = allTitleCase(str);
            } else {
                str = crazyCase(str);
            }
            break;
        default:
            break;
        }

        return str;
    }

    /**
     * Create mask which can be applied to a set of cases to alter them.
     * Any set of casing methods can be represented in a single 32 bit integer.
     */
    public static int createMaskMethod(
                                       int nonSuffix, int firstSuffix, int additionalSuffix, int movedSuffix) {
        // Each argument's permitted byte lands in its own byte of the result, lowest byte for
        // lower case, matching the layout the mask methods are read with.
        return
            (nonSuffix & PERMITTED_CASE_MASK) >> 24 |
            (firstSuffix & PERMITTED_CASE_MASK) >> 16 |
            (additionalSuffix & PERMITTED_CASE_MASK) >> 8 |
            (movedSuffix & PERMITTED_CASE_MASK) >> 0;
    }

    /**
     * Apply a masking method to a CaseGloss and return a new gloss.
     */
    public final int applyMethod(int maskMethod) {
        // The shift is the proper case value (0, 8, 16 or 24), which picks one byte of the mask
        // method and moves it into the permitted bits; e.g. upper case (8) with MASK_METHOD_PROPER
        // 0x00040201 shifts to 0x04020100, and the mask keeps 0x04000000, PERMITS_CASE_UPPER.
        return (_case | (((int)(((long)maskMethod) << (_case & SHIFT_MASK))) & PERMITTED_CASE_MASK));
    }

    /**
     * Create appropriate mask and apply to this gloss.
     */
    public final int getMask(int maskMethod) {
        int shift =  _case & SHIFT_MASK;
        // Unlike applyMethod, the mask covers the OR with _case too, so only permitted bits come
        // back and the proper case and flags are dropped.
        return (_case | (int)(((long)maskMethod) << shift)) & PERMITTED_CASE_MASK;
    }

    /**
     * Create appropriate mask and apply to this gloss.
     */
    public final static int applyMethod(int existing, int maskMethod) {
        int shift =  existing & SHIFT_MASK;
        // Widening to long keeps a shift of 24 well defined; bits moved past bit 31 are lost when
        // narrowed back to int.
        return existing | (((int)(((long)maskMethod) << shift)) & PERMITTED_CASE_MASK);
    }

    /**
     * Determine if a casing mask permits a casingMethod.
     * @param mask used to test acceptability of the method.
     * @param casingMethod is the method applied to the string
     * @return true if the given method is allowed on by the character mask.
     */
    public boolean permitsCase(int mask, int casingMethod) {
        return (getMask(casingMethod) & mask) != 0;
    }

    /**
     * We have already decided the case for this gloss.
     * Another determins if this case is reasonable.
     * @param currentCase defines the allowable casings
     * @param casingMethod is the method applied to the string
     * @return true if the given method is allowed on by the character mask.
     */
    public boolean permitsCase(int currentCase, int casingMethod, CharacterIterator iter, int iStart, int iLgt) {

        /*
         * Simple case, the new casing doesn't affect the string so
         * therefore is always acceptable.
         */
        if ((getMask(casingMethod) & currentCase) != 0) {
            // Any shared permitted bit accepts the gloss without checking the text.
            return true;
        }

        /*
         * we have determined that this cases is not permitted
         * but a crazy cased term is still accepted when the string
         * already has the term's own case.
         */

        /*
         * only crazy cased terms
         */
        if (!isCase(PROPER_CASE_CRAZY)) {
            return false;
        }
        /*
         * the current case must permit crazy casing.
         */
        if ((currentCase & PERMITS_CASE_CRAZY) == 0) {
            return false;
        }
        // With no text there is nothing to compare the stored spelling against, so the gloss is
        // refused.
        if (iter == null) {
            return false;
        }
        String str = Utils.makeString(iter, iStart, iLgt);

        /*
         * if the case of the string as is disregarding direction cases,
         * then it is permitted.
         */
        return (str.equals(getCase(str)));
    }

    /**
     * @returns true if this case is of the given kind.,
     */
    public boolean isCase(int kind) {
        return ((_case & PROPER_CASE_MASK) == kind);
    }

    /**
     * @returns true if this case is of the given kind.,
     */
    public static boolean isCase(int mask, int kind) {
        return ((mask & PROPER_CASE_MASK) == kind);
    }

    /**
     * @returns true if all words are title or upper in this case.
     */
    public boolean isAllTitleCase() {
        return ((_case & FLAG_ALL_WORDS_TITLE) != 0);
    }

    /**
     * @returns true if the entire string is lower case.
     */
    public boolean isLowerCase() {
        return isCase(PROPER_CASE_LOWER);
    }

    /**
     * @returns true if the entire string is upper case.
     */
    public boolean isUpperCase() {
        return isCase(PROPER_CASE_UPPER);
    }

    /**
     * @returns true if the first character is a capital letter.
     */
    public boolean isTitleCase() {
        return isCase(PROPER_CASE_TITLE);
    }

    /**
     * @returns true if the first character is a capital letter.
     */
    public boolean isFirstTitleCase() {
        return isCase(PROPER_CASE_TITLE);
    }

    /**
     * @returns true if the characters may have any casing.
     */
    public boolean isCrazyCase() {
        return isCase(PROPER_CASE_CRAZY);
    }

    /**
     * Choose the CaseGloss that is compatible with the given case mask.
     * @param currentCase the casing method applied to <code>this</code> before testing
     * @param candidateCase a second candidate gloss
     * @param potentialMethod the casing method applied to candidateCase before testing
     * @return either <code>candidateCase</code> or <code>this</code>
     */
    public CaseGloss chooseCompatibleCase(int currentCase, CaseGloss candidateCase, int potentialMethod) {
        /*
         * If both masks share a permitted case, the candidate is compatible.
         */
        if ((getMask(currentCase) & candidateCase.getMask(potentialMethod)) != 0) {
            return candidateCase;
        }

        return this;
    }

    /**
     * Create a copy of this CaseGloss which always uses a given representation.
     * @param maskMethod the masking method applied to the copy's case.
     */
    public CaseGloss copyAssignMask(int maskMethod) {
        // The copy is marked specified so later casing leaves it alone; the bit set is shared, not
        // copied.
        return new CaseGloss(applyMethod(maskMethod) | FLAG_MASK_SPECIFIED, _crazyCase);
    }

    /**
     * Returns true if this gloss case is can not be changed
     * for example if this entry can not be modified by the use of capitalization
     */
    public boolean hasPermanentMask() {
        return (_case & FLAG_MASK_SPECIFIED) != 0;
    }

    /**
     * charcater by charcater upper vs. non upper (lower or caseless) case.
     * Note: the bit set must be read only, the cached bit set
     * is the one that is actually returned.
     */
    BitSet getCrazyBitSet() {
        return _crazyCase;
    }

    /**
     * Appends value in title case to the buffer.
     */
    private static void titleCase(String value, StringBuffer str) {
        int len = value.length();
        if (len == 0) return;

        char ch = value.charAt(0);
        ch = Character.toUpperCase(ch);
        str.append(ch);
        if (len > 1) {
            value = value.substring(1);
            value = value.toLowerCase();
            str.append(value);
        }
    }

    /**
     * Apply first-word title casing to a spelling.
     */
    private static String firstTitleCase(String value) {
        int len = value.length();
        if (len == 0) return value;
        StringBuffer str = new StringBuffer(len);

        titleCase(value, str);

        value = str.toString();
        return value;
    }

    /**
     * Convert spelling to all-title casing, title every word.
     */
    private static String allTitleCase(String value) {
        int len = value.length();
        if (len == 0) return value;
        StringBuffer str = new StringBuffer(len);

        StringTokenizer toks = new StringTokenizer(value, WORD_DELIM, true);

        while (toks.hasMoreTokens()) {
            String word = toks.nextToken();

            // Delimiters are returned as tokens too, so they pass through titleCase unchanged in
            // count and order.
            titleCase(word, str);
        }

        value = str.toString();

        return value;
    }

    /**
     * Apply "crazy case", or the capitalization appropiate to the string as tokenized.
     */
    private String crazyCase(String value) {
        // With no bit set, a crazy case leaves the string unchanged.
        if (_crazyCase == null) {
            return value;
        }

        int len = value.length();
        if (len == 0) return value;
        StringBuffer str = new StringBuffer(len);

        for (int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            // Positions past the bit set read false, so extra characters come out lower case.
            if (_crazyCase.get(i)) {
                str.append(Character.toUpperCase(ch));
            } else {
                str.append(Character.toLowerCase(ch));
            }
        }
        value = str.toString();

        return value;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (!(o instanceof CaseGloss)) return false;

        CaseGloss g = (CaseGloss) o;

        if (_case != g._case) {
            return false;
        }

        if (_crazyCase == null) {
            return (g._crazyCase == null);
        }

        return _crazyCase.equals(g._crazyCase);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#getType()
     */
    public int getType() {
        // Type code 28 is also what filterByCase checks to spot a CaseGloss.
        return 28;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        int hash = _case;
        if (_crazyCase != null) {
            // Equal glosses have equal _case and equal bit sets, so this hash agrees with equals.
            hash = hash * 13 + _crazyCase.hashCode();
        }

        return hash;
    }

    /**
     * Deterines if the string is in all title case.
     */
    public static boolean isStringAllTitle(CharacterIterator iter, int start, int exclEnd) {
        int saveIdx = iter.getIndex();
        char ch = iter.setIndex(start);
        boolean needCapital = true;
        int idx;

        for (idx = iter.getIndex(); idx < exclEnd; idx = iter.getIndex()) {
            // A capital is needed at the start and right after each delimiter, and anywhere else
            // is refused.
            if (needCapital != Character.isUpperCase(ch)) {
                // The iterator index is restored on every exit, so callers keep their position.
                iter.setIndex(saveIdx);
                return false;
            }
            needCapital = WORD_DELIM.indexOf(ch) >= 0;
            ch = iter.next();
        }

        iter.setIndex(saveIdx);

        return true;
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#read(java.io.DataInputStream, int)
     */
    public void read(DataInputStream din, int formatVersion) throws IOException {
        _case = din.readInt();

        if ((_case & FLAG_NEW_CASES) == 0) {
            // The table holds old and new values in pairs; the search stops at index 0, so an
            // unknown old value maps to lower case.
            int idx = OLD_CASE_MAPPING.length-2;
            while (idx > 0 && OLD_CASE_MAPPING[idx] != _case) idx -= 2;

            _case = OLD_CASE_MAPPING[idx+1];
        }

        if ((_case & FLAG_ALL_WORDS_TITLE) != 0) {
            // all-title case is kept as crazy case with the all-words-title flag
            _case = (_case & (~PROPER_CASE_MASK)) | PROPER_CASE_CRAZY;
        }

        int sz = din.readInt();
        // A negative size, written as -1, means no bit set.
        if (sz < 0) {
            _crazyCase = null;
        } else {
            _crazyCase = new BitSet(sz);
            for (int idx = 0; idx < sz; idx++) {
                _crazyCase.set(idx, din.readBoolean());
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.Gloss#write(java.io.DataOutputStream, GlossMapper)
     */
    public void write(DataOutputStream dout, GlossMapper table) throws IOException, DLTException {
        assert((_case & FLAG_NEW_CASES) != 0);
        int idx = table.getGlossIndex(this);
        // The gloss index comes before the case value; read starts at the case value, so the index
        // is consumed elsewhere.
        dout.writeInt(idx);
        dout.writeInt(_case);

        if (_crazyCase == null) {
            dout.writeInt(-1);
        } else {
            // BitSet.length() stops after the last set bit, so trailing lower case positions are
            // not written; they read back as false anyway.
            int sz = _crazyCase.length();
            dout.writeInt(sz);
            for (idx = 0; idx < sz; idx++) {
                dout.writeBoolean(_crazyCase.get(idx));
            }
        }
    }

    /**
     * outputs a cases itself.
     */
    public String toString() {
        StringBuilder s = new StringBuilder();

        s.append("Case(");

        switch (_case & PROPER_CASE_MASK) {
        case PROPER_CASE_LOWER:
            s.append('L');
            break;
        case PROPER_CASE_TITLE:
            s.append('T');
            break;
        case PROPER_CASE_UPPER:
            s.append('U');
            break;
        case PROPER_CASE_CRAZY:
            if ((_case & FLAG_ALL_WORDS_TITLE) != 0) {
                s.append("AT");
            } else {
                s.append('C');
            }
            break;
        default:
            break;
        }

        if ((_case & FLAG_MASK_SPECIFIED) != 0) {
            s.append(':');
            if ((_case & PERMITS_CASE_LOWER) != 0) s.append('l');
            if ((_case & PERMITS_CASE_TITLE) != 0) s.append('t');
            else if ((_case & PERMITS_CASE_TITLE_FIRST) != 0) s.append('f');
            if ((_case & PERMITS_CASE_UPPER) != 0) s.append('u');
            if ((_case & PERMITS_CASE_CRAZY) != 0) s.append('c');
            }

        if (_crazyCase != null) {
            s.append(';');
            s.append(_crazyCase.toString());
        }

        s.append(')');

        s.trimToSize();
        return s.toString();
    }


    /**
     * computes the crazy case bitset.
     */
    static BitSet computeCrazyCase(String term) {
        int sz = term.length();
        BitSet cc = new BitSet(sz);
        for (int idx = 0; idx < sz; idx++) {
            cc.set(idx, Character.isUpperCase(term.charAt(idx)));
        }
        return cc;
    }

    /**
     * computes the crazy case bitset.
     * @param itr the charcater iterator
     * @param begin the inclusive begining location
     * @param end the ending location
     */
    static BitSet computeCrazyCase(CharacterIterator itr, int begin, int end) {
        int saveIdx = itr.getIndex();
        int sz = end - begin;
        BitSet bs = new BitSet(sz);
        for (int idx = 0; idx < sz; idx++) {
            char ch = itr.setIndex(idx + begin);
            bs.set(idx, Character.isUpperCase(ch));
        }

        itr.setIndex(saveIdx);
        return bs;
    }


    /**
     * filters a gloss collection trimming all termproperties which
     * do not have a case compatible with the case specified.
     * Only if some filtering is required does this method create
     * and return a new collection.
     * @param sl a List of recognized stemmings
     * @param currentCase a mask of cases to enforce upon recognition
     * @param casingMethod the casing to be applied
     * @return a GlossCollection with the subset of possible Gloss's
     *
     */
    public static GlossCollection filterByCase(
                                               GlossCollection sl,
                                               int currentCase, int casingMethod,
                                               CharacterIterator iter, int start, int exclEnd_) {

        GlossCollection defs = null;
        GlossListElement listStart = sl.getFirst();

        for (GlossListElement e = listStart; e != null; e = e.next) {
            Gloss def = e.gloss;
            Dictionary dict = e.getOwnerDictionary();

            CaseGloss cg = null;
            // A MidGloss is searched for its case gloss; a gloss of neither kind has no case and
            // is always kept.
            if (def instanceof MidGloss) {
                MidGloss mg = (MidGloss) def;
                cg = (CaseGloss) mg.getGloss(CaseGloss.class);
            } else if (def.getType() == 28) {
                cg = (CaseGloss) def;
            }

            if (cg == null || cg.permitsCase(currentCase, casingMethod, iter, start, exclEnd_)) {
                // acceptable; only kept once a filtered collection exists
                if (defs != null) {
                    defs.add(def, dict);
                }
            } else if (defs == null) {
                // The new collection is made on the first rejection, copying all earlier accepted
                // glosses so order is kept.
                defs = new GlossCollection();

                // copy the elements accepted so far.
                for (GlossListElement f = listStart; f != e; f = f.next) {
                    defs.add(f.gloss, f.getOwnerDictionary());
                }
            }
        }

        if (defs == null) {
            // Nothing rejected: the input collection itself is returned, no copy.
            defs = sl;
        } else if (defs.isEmpty()) {
            // All rejected gives null rather than an empty collection.
            defs = null;
        }

        return defs;
    }


    /**
     * filters a gloss collection trimming all termproperties which
     * do not have a case compatible with the case of the string.
     * Only if some filtering is required does this method create
     * and return a new collection.
     * @param sl a List of recognized stemmings
     * @param currentCase the casing to be applied
     * @param needFirstTitle if true the string's case is expanded with MASK_EXPAND_TITLE,
     * otherwise with MASK_EXPAND_PROPER
     * @return a GlossCollection with the subset of possible Gloss's
     *
     */
    public static GlossCollection filterByCase(
                                               GlossCollection sl,
                                               int currentCase, boolean needFirstTitle,
                                               CharacterIterator iter, int start, int exclEnd_) {

        int csMask = CaseExtractor.getSubStringCase(iter, start, exclEnd_);

        int  appliedCase = applyMethod(csMask, needFirstTitle ? MASK_EXPAND_TITLE : MASK_EXPAND_PROPER);
        // The string's case takes the place of currentCase, and the given currentCase is passed on
        // as the casing method.
        return filterByCase(sl, appliedCase, currentCase, iter, start, exclEnd_);
    }

    /**
     * Indicates if the receiver is preferable to the case given.
     * The distinguishing order used when both cases are feasible is
     * lower > title > upper > crazy
     * If both of these cases are valid, but separate spellings, this
     * method returns true.
     * @param cg the CaseGloss to be compared
     * @return true if this case is "better" than the given words case.
     */
    public boolean preferableTo(CaseGloss cg) {
        if (cg == null) return true;

        int v1 = _case & PROPER_CASE_MASK;
        int v2 = cg._case & PROPER_CASE_MASK;

        // A larger proper case value wins: lower 24, title 16, upper 8, crazy 0.
        int diff = v1 - v2;
        if (diff != 0) {
            return diff > 0;
        }

        // With equal proper cases, all-title wins only over a gloss without the flag.
        if (isAllTitleCase()) {
            return !cg.isAllTitleCase();
        }

        return false;
    }

    public static int getFilterIndex(int value) {
        // Arithmetic shift, so a value with bit 31 set gives a negative index.
        value = value >> PERMITTED_CASE_FILTER_SHIFT;
        return value;
    }

    /**
     * Filters based on the default case pre-casing used by FSTParser.
     * Words are stored lower case, but without specified casing.
     */
    public static GlossCollection prefilterByCase(GlossCollection intGlosses,
                                                  int currentCase,
                                                  int maskMethod)
    {
        GlossCollection cGlosses = filterByCase(intGlosses, currentCase,
                                                maskMethod | CaseGloss.PERMITS_CASE_CRAZY,
                                                null, 0, 0);
        return cGlosses;
    }

    /**
     * Adjust the result based on the an individual recognition candidate.
     */
    public static GlossCollection refilterByCase(GlossCollection intGlosses,
                                                 int tempCaseMask,
                                                 int potentialCaseMask,
                                                 CharacterIterator iter, int start, int len)
    {
        /*
         * simple cases first.
         */
        if (((tempCaseMask & CaseGloss.PERMITS_CASE_CRAZY) == 0) ||
            ((potentialCaseMask & CaseGloss.PERMITS_CASE_CRAZY) != 0) ||
            intGlosses == null)
            {
                return intGlosses;
            }

        GlossCollection cGlosses = CaseGloss.filterByCase(intGlosses, tempCaseMask,
                                                          potentialCaseMask, iter, start, len);

        return cGlosses;
    }

    public int getCaseValue() {
        return _case;
    }
}
