/*
 * Makes FilteringCharacterIterator skip a fixed set of Arabic marks by giving it the same filter
 * set in every constructor.
 */
package com.ibm.dltj.util;

import java.text.CharacterIterator;

/**
 * Overrides FilteringCharacterIterator, setting 'arabicCharsToFilter' to
 * contain the Arabic tatweel and harakat characters (U+0640, U+064B-U+0652),
 * which are filtered out of the iteration.
 */
public class ArabicCharacterIterator
    extends FilteringCharacterIterator
{
    /**
     * An instance field initializer runs after the super constructor returns but before the rest
     * of each constructor body, so the array is already set when it is passed to setCharsToFilter.
     */
    char[] arabicCharsToFilter = { '\u0640', '\u064b', '\u064c', '\u064d',
                                  '\u064e', '\u064f', '\u0650', '\u0651', '\u0652' };

    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    public ArabicCharacterIterator(String str)
    {
        super(str);
        super.setCharsToFilter(arabicCharsToFilter);
    }

    public ArabicCharacterIterator(String str, int begin)
    {
        super(str, begin);
        super.setCharsToFilter(arabicCharsToFilter);
    }

    public ArabicCharacterIterator(String str, int begin, int end, int index)
    {
        super(str, begin, end, index);
        super.setCharsToFilter(arabicCharsToFilter);
    }

    public ArabicCharacterIterator(CharacterIterator itr)
    {
        super(itr);
        super.setCharsToFilter(arabicCharsToFilter);
    }
}
