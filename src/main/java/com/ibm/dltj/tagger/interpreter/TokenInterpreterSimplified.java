package com.ibm.dltj.tagger.interpreter;

import com.ibm.dltj.tagger.feature.SimplifiedTag;
import com.ibm.dltj.tagger.feature.Tag;

/**
 * A low-level interpreter to assign parts of speech to European tokens using a
 * simplified tag set.  This is suitable for any language except English.
 */
class TokenInterpreterSimplified extends TokenInterpreterEu {
    static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Creates an interpreter for a Western European language.
     */
    public TokenInterpreterSimplified()
        { }

    @Override
    public Tag toTag(CharSequence token, int offset, int length, int tokenCategory, int endingCategory, int[] morphoFlags, boolean hasEnding) {
        // Only the category is used; case, flags and ending are ignored, so every noun is NN.
        SimplifiedTag tag = SimplifiedTag.UKW;
        
        switch (tokenCategory) {
            // nouns
            case 0          :
            // The constants are reached through the variable, which resolves statically, so the
            // starting UKW value does not matter.
            case 3          : tag = tag.NN;  break;
            case 9          : tag = tag.DT;  break;
            case 10         : tag = tag.QT; break;
            case 1          : tag = tag.PRP; break;
            case 2          : tag = tag.VB;  break;
            case 4          : tag = tag.JJ;  break;
            case 5          : tag = tag.RB;  break;
            case 6          : tag = tag.IN;  break;
            case 7          : tag = tag.UH;  break;
            case 8          : tag = tag.CC;  break;
            default : break;
        }
        
        return tag;
    }
}
