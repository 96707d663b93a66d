package com.ibm.dltj;

import java.text.CharacterIterator;

/**
 * Chinese and Japanese language normalizer.
 *
 * Converts Chinese or Japanese numbers in a string, returning a version of the
 * string with Arabic numbers.
 *
 * The normalize() method cycles through the input, examining each character.
 * Numerals, multipliers, commas and points update the number being built.
 * Any other character ends the current number, which is written to the output
 * followed by that character, and a new number is started after it.
 *
 * Note: a sequence of plain numerals without multipliers is read digit by digit,
 * so numbers written digit by digit in Han characters are converted as well.
 */
final class HanNumeralCharacterNormalizer {
    public static final String COPYRIGHT = 
    		"\n\n(C) Copyright Sample Vendor Ltd. 2003, 2009.\n\n";

    /**
     * The language-specific classifier that determines the
     * values of the Chinese or Japanese numerals.
     */
    private final HanNumeralCharacterClassfier classifier;

    /*
     * HanNumeralCharacterNormalizer is the constructor to use in most situations.
     */
    public HanNumeralCharacterNormalizer(HanNumeralCharacterClassfier classfier) {
        this.classifier=classfier;
    }

    /**
     * Converts each numeral run in [start, end) to Arabic digits and copies all other characters
     * as they are; a zero value is never written, so "〇" produces nothing.
     */
    public final String normalize(CharacterIterator src, int start, int end) {

        int oldIndex = src.getIndex();
        src.setIndex(start);

        StringBuilder result = new StringBuilder();

        long total = 0;
        long fraction = 0;
        int fraction_digits = 0;
        long temp = 0;
        long big_temp = 0;
        // The value of pos is never read.
        long pos = -1;

        boolean is_target_fraction = false;

        src.setIndex(start);
        while (src.getIndex() < end) {
            char ch = src.current();
            long radix = classifier.toRadix(ch);
            if (radix != HanNumeralCharacterClassfier.INVALID_NUMBER) {
                // A finished group of ten thousand or more is moved into total before a new
                // smaller group starts; for example 一万二千 gives 10000 + 2000.
                if (big_temp >= 10000) {
                    total += big_temp;
                    big_temp = 0;
                }
                if (is_target_fraction == true) {
                    fraction = fraction * 10 + radix;
                    fraction_digits++;
                } else
                    temp = temp * 10 + radix;
            } else if ((radix = classifier.toTensMultiple(ch)) != HanNumeralCharacterClassfier.INVALID_NUMBER) {
                if (big_temp >= 10000) {
                    total += big_temp;
                    big_temp = 0;
                }
                big_temp += radix;
            } else if ((radix = classifier.toSmallMultiplierFactor(ch)) != HanNumeralCharacterClassfier.INVALID_NUMBER) {
                if (big_temp >= 10000) {
                    total += big_temp;
                    big_temp = 0;
                }
                if (fraction > 0) {
                    // A decimal before a small multiplier scales the whole decimal value; for
                    // example 1.5百 gives 150.
                    big_temp += joinFraction(temp, fraction, fraction_digits) * radix;
                    fraction = 0;
                    temp = 0;
                } else {
                    big_temp += (temp == 0 ? 1 : temp) * radix;
                    temp = 0;
                }
                is_target_fraction = false;
                fraction_digits = 0;
            } else if ((radix = classifier.toBigMultiplierFactor(ch)) != HanNumeralCharacterClassfier.INVALID_NUMBER) {
                if (fraction > 0) {
                    temp += big_temp;
                    // The group built so far, plus pending digits, is multiplied by the big
                    // factor; for example 三百万 gives (300) * 10000.
                    big_temp = (long)(joinFraction(temp, fraction, fraction_digits) * radix);
                    fraction = 0;
                    temp = 0;
                } else {
                    temp += big_temp;
                    big_temp = (temp == 0 ? 1 : temp) * radix;
                    temp = 0;
                }
                is_target_fraction = false;
                fraction_digits = 0;
            } else if (this.classifier.isComma(ch)) {

            } else if (this.classifier.isPoint(ch)) {
                is_target_fraction = true;
            } else {
                // A character that is not part of a number writes out the pending number and then
                // itself, and all state is reset.
                long number = total + (big_temp + temp);
                if (fraction > 0) {
                    result.append(joinFraction(number, fraction, fraction_digits));
                } else if (number > 0) {
                    result.append(number);
                }
                result.append(ch);
                total = fraction = temp = big_temp = 0;
                is_target_fraction = false;
                fraction_digits = 0;
            }

            src.next();
        }
        // Writes out a number that runs to the end of the range.
        long number = total + (big_temp + temp);
        if (fraction > 0) {
            result.append(joinFraction(number, fraction, fraction_digits));
        } else if (number > 0) {
            result.append(number);
        }

        src.setIndex(oldIndex);
        result.trimToSize();
        return result.toString();
    }

    /**
     * Joins an integer part and a fractional part of the given number of digits into one number.
     */
    private static double joinFraction(long num, long suffix, int digits) {
        return num + suffix / Math.pow(10, digits);
    }

}
// end of class HanNumeralCharacterNormalizer
