/*
 * Maps a dictionary token category, with its morphological flags and the case of its first letter,
 * to a simplified part-of-speech tag for French. The three-argument toTag, which works from
 * character classes alone, and the shared cFactory used for compound tags come from
 * TokenInterpreterEu.
 */
package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.SimplifiedTag;
import com.ibm.dltj.tagger.feature.Tag;

/**
 * A low-level interpreter to assign parts of speech to French tokens.  This class overrides
 * the TokenInterpreterEu class to handle the specific nuances of the French language,
 * particularly uppercased words.
 */
class TokenInterpreterFr extends TokenInterpreterEu {
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Creates an interpreter for French.
     */
    public TokenInterpreterFr() {
    }

    @Override
    public Tag toTag(CharSequence token, int offset, int length, int tokenCategory, int endingCategory, int[] morphoFlags, boolean hasEnding) {
        Tag tag = SimplifiedTag.UKW;
        
        switch (tokenCategory) {
            // nouns
            case 0        :
            case 3        :
                // Categories 0 and 3 are nouns. A flag of exactly 524288 anywhere in the array
                // returns NNP at once, before case is checked, so even a lowercase token gets NNP;
                // an empty array skips the loop.
                for (int flag : morphoFlags) {
                    switch(flag) {
                        case 524288 : return SimplifiedTag.NNP;
                        default : break;
                    }
                }
                // Only the character at offset is tested: "Lyon" gives NNP when hasEnding is false
                // and a compound of NN and NNP when it is true, while "lyon" gives NN.
                tag = Character.isUpperCase(token.charAt(offset)) ? hasEnding ? cFactory.create(SimplifiedTag.NN, SimplifiedTag.NNP): SimplifiedTag.NNP : SimplifiedTag.NN;
                break;
            case 9        : tag = SimplifiedTag.DT;  break;
            case 10       : tag = SimplifiedTag.QT; break;
            case 1        : tag = SimplifiedTag.PRP; break;
            case 2        : tag = SimplifiedTag.VB;  break;
            case 4        : tag = SimplifiedTag.JJ;  break;
            case 5        : tag = SimplifiedTag.RB;  break;
            case 6        : tag = SimplifiedTag.IN;  break;
            case 7        : tag = SimplifiedTag.UH;  break;
            case 8        : tag = SimplifiedTag.CC;  break;
            // Categories not listed keep the initial UKW.
            default :
                break;
        }

        return tag;
    }
}
