package com.ibm.dltj.token;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Token types form a tree through parent regex codes. Token is the root, and its parent code
 * equals its own code.
 */
public enum TokenType {
    // (Order of definitions doesn't matter)
    Token(0x0000, 0, "com.ibm.langware.uimatypes.TokenAnnotation"),
    WordLikeToken(0x000A, 0, "com.ibm.langware.uimatypes.WordLikeToken"),
    Alphabetic(0x0014, 0x000A, "com.ibm.langware.uimatypes.Alphabetic"),
    LowercaseAlphabetic(0x0020, 0x0014, "com.ibm.langware.uimatypes.LowercaseAlphabetic"),
    UppercaseAlphabetic(0x001F, 0x0014, "com.ibm.langware.uimatypes.UppercaseAlphabetic"),
    TitlecaseAlphabetic(0x001E, 0x0014, "com.ibm.langware.uimatypes.TitlecaseAlphabetic"),
    Arabic(0x0025, 0x0014, "com.ibm.langware.uimatypes.Arabic"),
    Hebrew(0x0026, 0x0014, "com.ibm.langware.uimatypes.Hebrew"),
    Syllabic(0x0015, 0x000A, "com.ibm.langware.uimatypes.Syllabic"),
    Hiragana(0x0021, 0x0015, "com.ibm.langware.uimatypes.Hiragana"),
    Katakana(0x0022, 0x0015, "com.ibm.langware.uimatypes.Katakana"),
    Hangul(0x0023, 0x0015, "com.ibm.langware.uimatypes.Hangul"),
    Ideographic(0x0016, 0x000A, "com.ibm.langware.uimatypes.Ideographic"),
    Han(0x0024, 0x0016, "com.ibm.langware.uimatypes.Han"),
    Numeric(0x0017, 0x000A, "com.ibm.langware.uimatypes.Numeric"),
    ChineseNumeral(0x002A, 0x0017, "com.ibm.langware.uimatypes.ChineseNumeral"),
    Punctuation(0x000B, 0, "com.ibm.langware.uimatypes.Punctuation"),
    ClauseEndingPunctuation(0x0018, 0x000B, "com.ibm.langware.uimatypes.ClauseEndingPunctuation");

    /**
     * The code produced by the classifier.
     */
    private final int regexCode;
    /**
     * logical parent for type inclusion tests.
     */
    private final int parentRegexCode;

    private final String tokenTypeName;

    /**
     * An index for vending the TokenType values based on their regex code.
     * The array is as large as the maximum regex code, +1;
     * entries must be vended by regex code.
     */
    private static final TokenType[] index;
    
    static {
       // The lookup array is sized by the largest regex code. Gaps default to Token, so unmapped
       // codes resolve to the root type.
       int maxIndex = 0;
       for (TokenType tt : TokenType.values()) {
          maxIndex = Math.max(maxIndex, tt.getRegexCode());
       }
       index = new TokenType[maxIndex+1];
       Arrays.fill(index, Token);
       for (TokenType tt : TokenType.values()) {
          // Codes must be unique. A duplicate would silently overwrite an earlier entry here.
          index[tt.getRegexCode()] = tt;
       }
    }

    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2009.\n\n"; //$NON-NLS-1$
    }

    /**
     * @param regexCode
     * @param parentRegexCode
     */
    TokenType(int regexCode, int parentRegexCode, String name) {
        this.regexCode = regexCode;
        this.parentRegexCode = parentRegexCode;
        this.tokenTypeName = name;
    }

    /**
     * @return the regexCode
     */
    public int getRegexCode() {
        return regexCode;
    }

    /**
     * @return the parentRegexCode
     */
    public int getParentRegexCode() {
        return parentRegexCode;
    }

    /**
     * @return the type name of this TokenType
     */
    public String getTokenTypeName() {
        return tokenTypeName;
    }

    /**
     * Check whether this token type is compatible with another.
     * Whether this type is compatible means that values of this token 
     * type can be directly stored in variables of the other type.
     * I.e., this type is either the same as or a subtype of the other type.
     * 
     * @param other the other token type
     * @return whether this Token type is compatible with the other type.
     */
    public boolean isSubType(TokenType other) {
        TokenType tt = this;
        while (true) {
            if (tt == other)
                return true;
            // Ends at a self-parented type, which only Token is. A type whose parent code is
            // unmapped walks to Token, so it still ends.
            if (tt.regexCode == tt.parentRegexCode)
                return false;
            // Follows the parent link. For example, Hiragana goes to 0x0015 (Syllabic), then
            // 0x000A (WordLikeToken), then 0 (Token).
            tt = index[tt.parentRegexCode];
        }
    }

    /**
     * Get the corresponding TokenType, using the regex code returned by the token sub-type extractor.
     * I.e., for the first regex code in the regex code mapping.
     * 
     * @param token
     * @param start
     * @param end
     * @return the corresponding TokenType.
     */
    public static TokenType valueOf(char[] token, int start, int end) {

        return valueOf(TokenSubTypeExtractor.getCode(token, start, end));
    }
    
    /**
     * Get the corresponding TokenType, using the regex code returned by the token sub-type extractor.
     * I.e., for the first regex code in the regex code mapping.
     * 
     * @param token
     * @param start
     * @param end
     * @return the corresponding TokenType.
     */
    public static TokenType valueOf(CharSequence token, int start, int end) {

        return valueOf(TokenSubTypeExtractor.getCode(token, start, end));
    }

    /**
     * Get the TokenType for a given code.  The code will be the first code in the 
     * {@link TokenType#getRegexCode()} mapping. 
     * @param code in the range of valid regex codes
     * @return the associated TokenType
     */
    public static TokenType valueOf(int code) {
        // Out-of-range codes fall back to Token rather than throwing.
        return ((code < 0) || (code >= index.length)) ? Token : index[code];
    }

    /**
     * TokenSubTypeExtractor provides a method to extract the first of the 
     * {@link TokenType#getRegexCode()}s from a string of characters.
     * 
     */
    private static final class TokenSubTypeExtractor {
        private static final char[] FSA;
        private static final byte[] charMap;

        private static final int FIRST_NODE = 1;
        private static final int CHAR_SIZE = 0x10000;

        // initialize [charMap] and [FSA] from classifier.rule.dat
        static {
            try {
                // Table layout is: version int, a 65536-byte class map covering every UTF-16 unit,
                // a bits-per-cell int, and then a length-prefixed array of 16-bit FSA cells.
                InputStream is = TokenSubTypeExtractor.class
                        .getResourceAsStream("classifier.rule.dat"); //$NON-NLS-1$
                DataInput in = new DataInputStream(is);
                int version = in.readInt();
                assert version == 8;

                charMap = new byte[CHAR_SIZE];
                in.readFully(charMap);

                int bpc = in.readInt();
                assert bpc == 16;

                int len = in.readInt();
                FSA = new char[len];
                for (int i = 0; i < FSA.length; i++) {
                    FSA[i] = in.readChar();
                }
            } catch (IOException e) {
                // A missing or short resource makes the whole enum unusable, so the failure is
                // raised as an Error.
                throw new Error("TokenSubTypeExtractor static initialization", e); //$NON-NLS-1$ 
            }
        }

        private static int takeStep(int index, char c) {
            // Each state is a block of cells indexed by character class, and the cell holds the
            // next state's index. The byte class must be non-negative for this offset to be valid.
            return FSA[index + charMap[c]];
        }

        static int getCode(char[] text, int start, int end) {
            // Both overloads must stay identical apart from how characters are read.
            int index = FIRST_NODE;
            for (int i = start; i < end; i++) {
                char c = text[i];
                index = takeStep(index, c);
            }
            // The cell just before a state's block holds that state's output code. An empty range
            // returns the code stored before FIRST_NODE.
            return FSA[index - 1];
        }

        static int getCode(CharSequence text, int start, int end) {
            int index = FIRST_NODE;
            for (int i = start; i < end; i++) {
                char c = text.charAt(i);
                index = takeStep(index, c);
            }
            return FSA[index - 1];
        }

    }
}
