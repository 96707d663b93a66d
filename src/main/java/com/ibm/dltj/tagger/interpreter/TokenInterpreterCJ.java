/*
 * Names the RBBI category of a span of text. It classifies the span's characters through TokenType
 * and turns the resulting numeric category code into a string with RBBICategory. The lexeme-based
 * toTag does no classification and just echoes its exts argument.
 */
package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.parser.RBBICategory;
import com.ibm.dltj.token.TokenType;

/**
 * Token interpreter which converts Chinese/Japanese tokens to RBBI category
 * names.
 */
class TokenInterpreterCJ extends AbstractTokenInterpreter<String> {
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
    
    public String toTag(CharSequence token, int start, int stop) {
        TokenType tokenCode = TokenType.valueOf(token, start, stop);
        
        // RBBI category codes
        int code;
        
        // If a span matched several types, the earliest branch decides. Script types come first,
        // then the three letter cases, then generic Alphabetic (100), so an uppercase span gets
        // 202 and not 100.
        if (tokenCode.isSubType(TokenType.Han)) {
            code = 302;
        } else if (tokenCode.isSubType(TokenType.Hiragana)) {
            code = 301;
        } else if (tokenCode.isSubType(TokenType.Katakana)) {
            code = 304;
        } else if (tokenCode.isSubType(TokenType.Hangul)) {
            code = 303;
        } else if (tokenCode.isSubType(TokenType.UppercaseAlphabetic)) {
            code = 202;
        } else if (tokenCode.isSubType(TokenType.TitlecaseAlphabetic)) {
            code = 203;
        } else if (tokenCode.isSubType(TokenType.LowercaseAlphabetic)) {
            code = 201;
        } else if (tokenCode.isSubType(TokenType.Alphabetic)) {
            code = 100;
        } else if (tokenCode.isSubType(TokenType.Numeric)) {
            code = 103;
        } else if (tokenCode.isSubType(TokenType.Punctuation)) {
            code = 1;
        } else {
            // A span that matches none of the listed types gets code 0.
            code = 0;
        }
        
        return RBBICategory.toString(code);
    }
    
    public String toTag(CharSequence token, int start, int stop, int pos, int exts, int[] feats, boolean ignoreCase) {
        // Returns exts as decimal text, so exts 7 gives "7". The lexeme, span, pos, feats and flag
        // are unused.
        return String.valueOf(exts);
    }
    
}
