package com.ibm.dltj.um;

/**
 * Static mappings for Japanese JPOS part-of-speech codes, as produced by {@link JKOM#toJPOS(int)}.
 */
public abstract class JPOS
{
    private static final int NOUN = 4;

    private static final int UNKNOWN_PROPER_NOUN = 8;

    private static final int SYMBOL = 66;

    /**
     * Return the general POS value (the part-of-speech codes of FeatureSetGloss: 0 unknown,
     * 1 pronoun, 2 verb, 3 noun, 4 adjective, 5 adverb, 6 adposition, 7 interjection,
     * 8 conjunction, 9 determiner, 10 quantifier) for a JPOS code. Only nouns give 3, and only
     * an unknown code gives 0.
     */
    public final static int toPOS(final int jpos)
    {
        // Several JPOS codes share one general value, so this mapping cannot be reversed. Codes in
        // the gaps, such as 2, 3 and 6 to 9, give 0.
        switch (jpos)
        {
        case NOUN:
        case UNKNOWN_PROPER_NOUN:
            return 3;
        case 1:
            return 2;
        case 5:
            return 1;
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            return 4;
        case 17:
            return 5;
        case 21:
        case 24:
        case 26:
            return 6;
        case 27:
        // Symbols share 7 with code 27.
        case SYMBOL:
            return 7;
        case 25:
            return 8;
        case 23:
            return 9;
        case 29:
        case 30:
            return 10;
        default:
            return 0;
        }
    }
}
