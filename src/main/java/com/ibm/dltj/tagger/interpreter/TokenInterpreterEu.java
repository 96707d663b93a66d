package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.CompoundTagFactory;
import com.ibm.dltj.tagger.feature.SimplifiedTag;
import com.ibm.dltj.tagger.feature.Tag;
import com.ibm.dltj.token.TokenType;

/**
 * A low-level interpreter to assign parts of speech to European tokens.
 */
abstract class TokenInterpreterEu extends AbstractTokenInterpreter<Tag> {
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Stores the CompoundTagFactory for this interpreter.
     */
    protected final CompoundTagFactory<SimplifiedTag> cFactory =
            CompoundTagFactory.newInstance(SimplifiedTag.class);

    /**
     * Converts a token to a tag.
     * @param chars a string buffer containing a token.
     * @param offset the offset into the buffer where the token starts.
     * @param end the offset into the buffer where the token ends.
     * @return a tag.
     */
    @Override
    public Tag toTag(CharSequence chars, int offset, int end) {
        // The branches are checked from the most specific alphabetic subtype to the most general,
        // so the first match wins and the order must be kept.
        TokenType tt = TokenType.valueOf(chars, offset, end);
        
        // There are three sub-categories of alphabetic words: uppercase, lowercase, and
        // titlecase; examine each in turn.
        if (tt.isSubType(TokenType.UppercaseAlphabetic)) {
            // Fully uppercase and titlecase words are both taken as proper nouns.
            return SimplifiedTag.NNP;
        } else if (tt.isSubType(TokenType.TitlecaseAlphabetic)) {
            return SimplifiedTag.NNP;
        } else if (tt.isSubType(TokenType.LowercaseAlphabetic)) {
            // Lowercase words, and alphabetic words matching no case subtype, are common nouns.
            return SimplifiedTag.NN;
        } else if (tt.isSubType(TokenType.Alphabetic)) {
            return SimplifiedTag.NN;
        } else if (tt.isSubType(TokenType.Numeric)) {
            return SimplifiedTag.CD;
        } else if (tt.isSubType(TokenType.Punctuation)) {
            return SimplifiedTag.SYM;
        } else if (tt.isSubType(TokenType.WordLikeToken)) {
            // Word-like tokens that are neither alphabetic, numeric nor punctuation get the same
            // UKW tag as the fallback below.
            return SimplifiedTag.UKW;
        } else {
            return SimplifiedTag.UKW;            
        }
    }
}
