/*
 * Converts Arabic text to ArabicTag values in two ways. One uses the character class of a span of
 * text, found through TokenType. The other uses a numeric part-of-speech code from a glossary
 * entry and reads nothing but that code.
 */
package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.ArabicTag;
import com.ibm.dltj.token.TokenType;

/**
 * Token interpreter which converts Arabic tokens and part of speech codes
 * to Arabic tags.
 */
class TokenInterpreterAr extends AbstractTokenInterpreter<ArabicTag> {
    static String getCopyright() {
        return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
    
    public ArabicTag toTag(CharSequence token, int start, int stop) {
        // Classifies only the characters from start to stop, so callers can tag part of a longer
        // sequence.
        TokenType tokenCode = TokenType.valueOf(token, start, stop);
        
        // The checks run in order and the first match wins. Alphabetic spans, word-like spans and
        // unmatched spans all get NN, so only numeric spans (CD) and punctuation (SYM) come out
        // differently.
        if (tokenCode.isSubType(TokenType.Alphabetic)) {
            return ArabicTag.NN;
        }
        if (tokenCode.isSubType(TokenType.Numeric)) {
            return ArabicTag.CD;
        }
        if (tokenCode.isSubType(TokenType.Punctuation)) {
            return ArabicTag.SYM;
        }
        if (tokenCode.isSubType(TokenType.WordLikeToken)) {
            return ArabicTag.NN;
        }
        // default
        return ArabicTag.NN;
    }
    
    public ArabicTag toTag(CharSequence token, int start, int stop, int pos, int exts, int[] feats, boolean ignoreCase) {
        // The token, span, exts, feats and ignoreCase are never read; the same pos always gives
        // the same tag.
        ArabicTag tag = ArabicTag.UKW;
        
        // Codes 1 to 10 each map to one tag; for example pos 4 gives JJ and pos 8 gives CC. Zero,
        // negative codes and codes above 10 all give UKW.
        switch (pos) {
        case 0:
            tag = ArabicTag.UKW;
            break;
        case 1:
            tag = ArabicTag.PR;
            break;
        case 2:
            tag = ArabicTag.VB;
            break;
        case 3:
            tag = ArabicTag.NN;
            break;
        case 4:
            tag = ArabicTag.JJ;
            break;
        case 5:
            tag = ArabicTag.RB;
            break;
        case 6:
            tag = ArabicTag.IN;
            break;
        case 7:
            tag = ArabicTag.UH;
            break;
        case 8:
            tag = ArabicTag.CC;
            break;
        case 9:
            tag = ArabicTag.DT;
            break;
        case 10:
            tag = ArabicTag.QT;
            break;
        default:
            tag = ArabicTag.UKW;
        }
        
        return tag;
    }
    
}
