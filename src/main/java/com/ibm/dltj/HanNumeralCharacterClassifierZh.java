package com.ibm.dltj;

/**
 * Defines the character classification rules used
 * to identify a Chinese numeral.
 */
final class HanNumeralCharacterClassifierZh implements HanNumeralCharacterClassfier {

    public final static String COPYRIGHT =
"\n" +
"\n(C) Copyright Sample Vendor Ltd. 2003, 2009.\n" +
"\n";

    public HanNumeralCharacterClassifierZh() {
    }
    
    /*
     * Is the given character a comma character?
     */
    public boolean isComma(final char unvalued) {
        // Same comma set as the Japanese classifier.
        switch (unvalued) {
            case ',':
            case '\uFF0C':
                return true;
            default:
                return false;
        }
    }

    /*
     * Is the given character a point character?
     */
    public boolean isPoint(final char unvalued) {
        // Same point set as the Japanese classifier.
        switch (unvalued) {
            case '.':
            case '\uFF0E':
            case '\u0589':
            case '\u30FB':
            case '\u00B7':
                return true;
            default:
                return false;
        }
    }

    /**
     * If the given character is a valid Chinese numeral, return its
     * numeric value.
     *
     * Note: this method does not check to see that the multipliers
     * are being used in correct order, or that each multiplier
     * is used only once.  Therefore, even an invalid string of Chinese
     * numerals will produce a result from this method.
     */
    public int toRadix(final char unvalued) {
        // The digit values match the Japanese classifier, with the cases listed in a different
        // order.
        switch (unvalued) {
            case '1':
                // fall into 1
            case '\u4E00':
                // fall into 1
            case '\u58F1':
                // fall into 1
            case '\u58F9':
                // fall into 1
            case '\u5F0C':
                // fall into 1
            case '\uFF11':
                return 1;
            case '2':
                // fall into 2
            case '\u8CAE':
                // fall into 2
            case '\u8CB3':
                // fall into 2
            case '\u8D30':
                // fall into 2
            case '\u5F10':
                // fall into 2
            case '\u4E8C':
                // fall into 2
            case '\u4E24':
                // fall into 2
            case '\u5169':
                // fall into 2
            case '\u5F0D':
                // fall into 2
            case '\uFF12':
                return 2;
            case '3':
                // fall into 3
            case '\u4E09':
                // fall into 3
            case '\u53C1':
                // fall into 3
            case '\u53C2':
                // fall into 3
            case '\u53C3':
                // fall into 3
            case '\u5F0E':
                // fall into 3
            case '\uFF13':
                return 3;
            case '4':
                // fall into 4
            case '\u56DB':
                // fall into 4
            case '\u8086':
                // fall into 4
            case '\uFF14':
                return 4;
            case '5':
                // fall into 5
            case '\u4E94':
                // fall into 5
            case '\u4F0D':
                // fall into 5
            case '\uFF15':
                return 5;
            case '6':
                // fall into 6
            case '\u516D':
                // fall into 6
            case '\u9646':
                // fall into 6
            case '\u9678':
                // fall into 6
            case '\uFF16':
                return 6;
            case '7':
                // fall into 7
            case '\u4E03':
                // fall into 7
            case '\u67D2':
                // fall into 7
            case '\uFF17':
                return 7;
            case '8':
                // fall into 8
            case '\u516B':
                // fall into 8
            case '\u634C':
                // fall into 8
            case '\uFF18':
                return 8;
            case '9':
                // fall into 9
            case '\u4E5D':
                // fall into 9
            case '\u7396':
                // fall into 9
            case '\uFF19':
                return 9;
            case '\u0030':
                // fall into zero
            case '\u25CB':
                // fall into zero
            case '\u3007':
                // fall into zero
            case '\u96F6':
                // fall into zero
            case '\u25EF':
                // fall into zero
            case '\uFF10':
                return 0;
            default:
                return INVALID_NUMBER;
        }
    }

    /**
     * If the given character is a Chinese small multiplier, return its
     * multiplier.
     */
    public int toSmallMultiplierFactor(final char unvalued) {
        // Formal and common forms map to the same factor.
        switch (unvalued) {
            case '\u4F70':
                // fall into 100
            case '\u767E':
                return 100;
            case '\u62FE':
                // fall into 10
            case '\u5341':
                return 10;
            case '\u4EDF':
                // fall into 1000
            case '\u5343':
                return 1000;
            default:
                return INVALID_NUMBER;
        }
    }


    /**
     * If the given character is a Chinese big multiplier, return its
     * multiplier.
     */
    public long toBigMultiplierFactor(final char unvalued) {
        // 兆 maps to 10^6 here, while the Japanese classifier uses 10^12, so the same text
        // normalizes to different numbers.
        switch (unvalued) {
            case '\u5146':
                return 1000000L;
            case '\u4EBF':
                // fall into 100,000,000
            case '\u5104':
                return 100000000L;
            case '\u4E07':
                // fall into 10,000
            case '\u842C':
                return 10000L;
            default:
                return INVALID_NUMBER;
        }
    }


    /**
     * If the given character makes a number add its multiple of
     * ten to the current number, return the multiple        
     * to be added.
     */
    public int toTensMultiple(final char unvalued) {
        // Unlike the Japanese classifier, U+5FF5 is not mapped to 20 here, so that character ends
        // a number.
        switch (unvalued) {
            case '\u5eff':
                return 20;
            case '\u5345':             
                return 30;
            case '\u534c':
                return 40;
            default:
                return INVALID_NUMBER;
        }
    }


}// end of class HanNumeralCharacterClassifierZh
