/*
 * Translates JKOM part-of-speech codes into JPOS codes, and through JPOS into POS values, and
 * separately tells which JKOM codes count as stopwords.
 */
package com.ibm.dltj.um;

public abstract class JKOM
{
    public static final int VOID = 0;

    public static final int NOUN = 19;

    public static final int UNKNOWN = 97;

    public static final int SYMBOL = 100;

    public static final int UNKNOWN_PROPER_NOUN = 104;

    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }
    
    /**
     * Return the POS value for a JKOM code
     */
    public final static int toPOS(final int jkomPOS)
    {
        // Example: NOUN gives 4 in toJPOS, and JPOS.toPOS turns that into the final value.
        return JPOS.toPOS(toJPOS(jkomPOS));
    }
    
    /**
     * Maps JKOM to JPOS
     */
    public final static int toJPOS(final int jkomPOS)
    {
        // Many codes share a target: every code from 1 to 16 except 11 gives 1, and so do 404 and
        // 412; any code without a case, such as 11, yields 0, the same as UNKNOWN and 103.
        switch (jkomPOS)
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            return 1;
        case 17:
            return 23;
        case 18:
            return 17;
        case NOUN:
            return 4;
        case 20:
            return 25;
        case 21:
            return 24;
        case 22:
            return 26;
        case 23:
            return 4;
        case 24:
            return 27;
        case UNKNOWN:
            return 0;
        case SYMBOL:
            return 66;
        case 102:
            return 5;
        case 103:
            return 0;
        case UNKNOWN_PROPER_NOUN:
            return 8;
        case 105:
            return 21;
        case 106:
            return 30;
        case 107:
            return 29;
        case 108:
        case 109:
        case 122:
        case 123:
        case 124:
            return 24;
        case 140:
            return 10;
        case 141:
            return 11;
        case 142:
            return 12;
        case 143:
            return 13;
        case 144:
            return 14;
        case 145:
            return 15;
        case 146:
            return 16;
        case 180:
        case 181:
            return 17;
        case 190:
        case 191:
        case 192:
            return 4;
        case 222:
            return 26;
        case 404:
        case 412:
            return 1;
        default:
            return 0;
        }

    }

    /**
     * Is this construction an UM stopword?
     */
    public final static boolean isStopword(final int jkomPOS)
    {
        // Independent of toJPOS: 21 maps to 24 there and is a stopword here, while 11 is a
        // stopword here yet falls to the default 0 in toJPOS.
        switch (jkomPOS)
        {
        case VOID:
        case 11:
        case 21:
        case 22:
        case 29:
        case SYMBOL:
        case 105:
        case 108:
        case 109:
        case 122:
        case 123:
        case 124:
        case 222:
            return true;
        default:
            return false;
        }

    }

}
