package com.ibm.dltj.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * This is the default lowercasing character iterator: it wraps a
 * CharacterIterator's values in lowercase.
 */
public class LowercasingCharacterIterator extends MappingCharacterIterator
        implements CharacterIterator {

    /**
     * Get copyright statement.
     * 
     * @return Copyright statement.
     */
    static String getCopyright() {
        return "\n" +
        "\n(C) Copyright Acme Widgets 2003, 2009.\n" +
        "\n";
    }

    /** 
     * Constructor.
     */
    public LowercasingCharacterIterator() {
        // Wraps an empty text so the iterator is usable before another source is set.
        super(new StringCharacterIterator(""));
    }

    /** 
     * Contructor.
     * 
     *  @param iter  Character iterator.
     */
    public LowercasingCharacterIterator(CharacterIterator iter) {
        super(iter);
    }

    /**
     * Character mapping function. Use this method to define the mapping from
     * one character to another. The <code>current</code> and
     * <code>setIndex</code> methods will return whatever this method returns,
     * given the result returned from the underlying java.text.CharacterIterator
     * instance. This method returns, by default, a lowercased version of
     * <em>c</em>.
     * 
     * @param c
     *            The character to be mapped.
     * @return The mapped character.
     */
    @Override
    public char map(char c) {
        // Maps one char at a time, so case changes that expand to several characters are not
        // applied.
        return Character.toLowerCase(c);
    }
}
