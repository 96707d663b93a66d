package com.ibm.dltj;

/**
 * Defines the character classification rules used
 * to identify a Japanese numeral.
 */
final class HanNumeralCharacterClassifierJa implements HanNumeralCharacterClassfier {

    public final static String COPYRIGHT =
 "\n" +
 "\n(C) Copyright Sample Vendor Ltd. 2003, 2009.\n" +
 "\n";

    public HanNumeralCharacterClassifierJa() {
    }

    /**
     * Is the given character a comma character?
     */
    public boolean isComma(final char unvalued) {
        // A comma inside a number is skipped, so "1,000" reads as 1000.
        switch (unvalued) {
            case '\uFF0C': // Fullwidth comma
            case ',': // Ascii comma
                return true;
            default:
                return false;
        }
    }

    /**
     * Is the given character a point character?
     */
    public boolean isPoint(final char unvalued) {
        // The middle dot is treated as a decimal point, so it joins the digits on both sides into
        // one fractional number.
        switch (unvalued) {
            case '\uFF0E': // Fullwidth point
            case '.': // Ascii point
            case '\u0589': // Armenian point
            case '\u30FB': // Katakana middle dot
            case '\u00B7': // Middle dot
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
        // ASCII and fullwidth digits are included here, so mixed Arabic and Han numerals are read
        // as one number.
        switch (unvalued) {
            case '1': // Ascii one
            case '\u4E00': // one
            case '\u58F1': // formal one
            case '\u58F9': // formal one
            case '\u5F0C': // variant one
            case '\uFF11': // fullwidth one
                return 1;

            case '\u8CAE': // formal two
            case '\u8CB3': // formal two
            case '\u8D30': // formal two
            case '\u5F10': // formal two
                // fall into 2
            case '2': // Ascii two
            case '\u4E8C': // two
            case '\u4E24': // Chinese two
            case '\u5169': // traditional two
            case '\u5F0D': // variant two
            case '\uFF12': // fullwidth two
                return 2;

            case '3': // Ascii three
            case '\u4E09': // three
            case '\u53C1': // formal three
            case '\u53C2': // formal three
            case '\u53C3': // formal three
            case '\u5F0E': // variant three
            case '\uFF13': // fullwidth three
                return 3;

            case '4': // Ascii four
            case '\u56DB': // four
            case '\u8086': // formal four
            case '\uFF14': // fullwidth four
                return 4;

            case '5': // Ascii five
            case '\u4E94': // five
            case '\u4F0D': // formal five
            case '\uFF15': // fullwidth five
                return 5;

            case '6': // Ascii six
            case '\u516D': // six
            case '\u9678': // formal six
            case '\u9646': // formal six
            case '\uFF16': // fullwidth six
                return 6;

            case '7': // Ascii seven
            case '\u4E03': // seven
            case '\u67D2': // formal seven
            case '\uFF17': // fullwidth seven
                return 7;

            case '8': // Ascii eight
            case '\u516B': // eight
            case '\u634C': // formal eight
            case '\uFF18': // fullwidth eight
                return 8;

            case '9': // Ascii nine
            case '\u4E5D': // nine
            case '\u7396': // formal nine
            case '\uFF19': // fullwidth nine
                return 9;

            case '0': // Ascii zero
            case '\u25CB': // white circle
            case '\u25EF': // large circle
            case '\u3007': // Ideographic zero
            case '\u96F6': // zero
            case '\uFF10': // fullwidth zero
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
        // Small multipliers scale the digits just before them, or 1 when there are none.
        switch (unvalued) {
            case '\u5341': // tens place
            case '\u62FE': // tens place caps
                return 10;
            case '\u767E': // hundreds place
            case '\u4F70': // hundreds place caps
                return 100;
            case '\u5343': // thousands place
            case '\u4EDF': // thousands place caps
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
        // Big multipliers close a group of small multipliers; the values here give 兆 as 10^12.
        switch (unvalued) {
            case '\u4E07': // ten thousands place
            case '\u842C': // ten thousands place caps
                return 10000L;
            case '\u4EBF': // hundred millions place
            case '\u5104': // hundred millions place, same as \u4EBF, caps
                return 100000000L;
            // This value differs from the Chinese classifier, which maps the same character to
            // 10^6.
            case '\u5146': // trillions place
                return 1000000000000L;
            case '\u4EAC': // ten quadrillions
                return 10000000000000000L;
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
        // Each character adds its fixed value to the current group, with no digit before it.
        switch (unvalued) {
            case '\u5EFF': // 20
                // fall into
            case '\u5FF5': // 20
                return 20;
            case '\u5345': // 30
                return 30;
            case '\u534C': // 40
                return 40;
            default:
                return INVALID_NUMBER;
        }
    }


}// end of class HanNumeralCharacterClassfierJa
