package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.SimplifiedTag;
import com.ibm.dltj.tagger.feature.Tag;

/**
 * A low-level interpreter to assign parts of speech to Spanish tokens.  This class overrides
 * the TokenInterpreterEu class to handle the specific nuances of the Spanish language,
 * particularly uppercased words.
 */
class TokenInterpreterEs extends TokenInterpreterEu {
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Creates an interpreter for Spanish.
     */
    public TokenInterpreterEs()
        { }

    @Override
    public Tag toTag(CharSequence token, int offset, int length, int tokenCategory, int endingCategory, int[] morphoFlags, boolean hasEnding) {
        // Any category not listed below falls through to the default and keeps the UKW tag.
        Tag tag = SimplifiedTag.UKW;
        
        switch (tokenCategory) {
            // nouns
            case 0          :
            // An uppercase first letter makes the noun proper; with an ending it stays ambiguous,
            // so a compound of NNP and NN is built. Only the character at offset is examined, so
            // an empty token throws.
            case 3          : tag = Character.isUpperCase(token.charAt(offset)) ? hasEnding ? cFactory.create(SimplifiedTag.NNP, SimplifiedTag.NN) : SimplifiedTag.NNP : SimplifiedTag.NN; break;
            case 9          : tag = SimplifiedTag.DT;  break;
            case 10         : tag = SimplifiedTag.QT; break;
            case 1          : tag = SimplifiedTag.PRP; break;
            case 2          : tag = SimplifiedTag.VB;  break;
            case 4          : tag = SimplifiedTag.JJ;  break;
            case 5          : tag = SimplifiedTag.RB;  break;
            case 6          : tag = SimplifiedTag.IN;  break;
            case 7          : tag = SimplifiedTag.UH;  break;
            case 8          : tag = SimplifiedTag.CC;  break;
            default : break;
        }
        
        return tag;
    }
}
