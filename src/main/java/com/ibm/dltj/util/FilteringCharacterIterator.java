package com.ibm.dltj.util;

import com.ibm.icu.impl.CharacterIteratorWrapper;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * This class implements the CharacterIterator interface. It skips the
 * characters set with setCharsToFilter while iterating.
 * 
 * 
 */
public class FilteringCharacterIterator
    implements CharacterIterator
{
    /** the character iterator to wrap */
    protected CharacterIterator iterator;

    /**
     * The characters to filter
     */
    protected char[] charsToFilter = EMPTY;

    /**
     * An empty char array.
     */
    private static final char[] EMPTY = new char[0];
    
    static String getCopyright()
    {
        return "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";
    }

    /**
     * Construct an iterator positioned at the first character in a
     * String.
     * 
     * @param str
     *            String containing text.
     */
    public FilteringCharacterIterator(String str) {
        iterator = new StringCharacterIterator(str);
        trimFirstAndEnd();
    }

    /**
     * Construct an iterator positioned at the given index within an String.
     * 
     * @param str
     *            String containing text.
     * 
     * @param position
     *            Position in the String of the first character this iterator
     *            will access.
     */
    public FilteringCharacterIterator(String str, int position) {
        iterator = new StringCharacterIterator(str, position);
        trimFirstAndEnd();
    }

    /**
     * Construct an iterator positioned at the given index within a subrange of
     * an String.
     * 
     * @param str
     *            String containing text.
     * @param begin
     *            Index in the String of the first character this iterator will
     *            access.
     * @param end
     *            Index in the String of the first character this iterator will
     *            not access. (The "limit" of this range.)
     * @param position
     *            Index in the String of the first character this iterator will
     *            access.
     */
    public FilteringCharacterIterator(String str, int begin, int end,
            int position) {
        iterator = new StringCharacterIterator(str, begin, end, position);
        trimFirstAndEnd();
    }

    /**
     * Package-friendly constructor for creating an FilteringCI for a base
     * CI. String and Bounded iterators are used directly; any other iterator
     * is copied into a StringCharacterIterator.
     * 
     * @param src
     *            the base CharacterIterator
     */
    FilteringCharacterIterator(CharacterIterator src) {
        // String and Bounded iterators are used directly, so this object shares their position.
        // Any other kind is copied into a new StringCharacterIterator that starts at its first
        // position.
        if (src instanceof StringCharacterIterator || 
        	src instanceof BoundedCharacterIterator) {
            iterator = src;
        } else {
            iterator = new StringCharacterIterator(new CharacterIteratorWrapper(src).getText());
        }
        trimFirstAndEnd();        
    }

    /**
     * Return the character at the current index.
     * 
     * @return Character at the current base index
     */
    public char current() {
        // Unlike setIndex, this call can move the position. If the current character is filtered,
        // it moves forward to the next unfiltered one. If that runs past the end or lands on a
        // space, it steps back to the previous unfiltered character instead.
        char c = iterator.current();
        int i;
        for (i = 0; i < charsToFilter.length; i++) {
            if (c == charsToFilter[i])
                break;
        }
        if (i == charsToFilter.length)
            return c;

        c = next();
        if (iterator.getIndex() >= iterator.getEndIndex() || c == ' ') 
            c = previous();
        return c;
    }

    /**
     * Get the first character in the range.
     * 
     * @return First unfiltered character of this CharacterIterator
     */
    public char first() {
        char c = iterator.first();
        int i;
        for (i = 0; i < charsToFilter.length; i++) {
            if (c == charsToFilter[i])
                break;
        }
        if (i == charsToFilter.length)
            return c;

        // A filtered first character is skipped forward to the next unfiltered one.
        c = next();
        return c;
    }

    /**
     * Get the last character in the range.
     * 
     * @return Last unfiltered character of this CharacterIterator
     */
    public char last() {
        char c = iterator.last();
        int i;
        for (i = 0; i < charsToFilter.length; i++) {
            if (c == charsToFilter[i])
                break;
        }
        if (i == charsToFilter.length)
            return c;

        // A filtered last character is skipped backward to the previous unfiltered one.
        c = previous();
        return c;
    }

    /**
     * Get the next character in the range.
     * 
     * @return Next character in the sequence (gotten from base)
     */
    public char next() {
        char c;
        int i;
        do {
            // Keeps stepping while the character is listed in charsToFilter. DONE ends the loop
            // only if DONE itself is not listed.
            c = iterator.next();
            for (i = 0; i < charsToFilter.length; i++) {
                if (c == charsToFilter[i])
                    break;
            }
        } while (i != charsToFilter.length);
        return c;
    }

    /**
     * Get the previous character in the range.
     * 
     * @return Previous character in the sequence (gotten from base)
     */
    public char previous() {
        char c;
        int i;
        do {
            c = iterator.previous();
            for (i = 0; i < charsToFilter.length; i++) {
                if (c == charsToFilter[i])
                    break;
            }
        } while (i != charsToFilter.length);
        return c;
    }

    /**
     * Get the index of the first character in the range.
     * 
     * @return First index of the range.
     */
    public int getBeginIndex() {
        return iterator.getBeginIndex();
    }

    /**
     * Get the index after the last character in the range.
     * 
     * @return Index after last valid index.
     */
    public int getEndIndex() {
        return iterator.getEndIndex();
    }

    /**
     * Get the current character position.
     * 
     * @return The current index in the iterator
     */
    public int getIndex() {
        return iterator.getIndex();
    }

    /**
     * Move to the specified location in the string
     * 
     * @param index
     *            The desired position.
     * 
     * @return The current character after setting the position. getIndex()
     *         should return the same value.
     */
    public char setIndex(int index) {
        // No filtering is applied here: the raw character is returned even if it is in
        // charsToFilter.
        return iterator.setIndex(index);
    }

    /**
     * Set characters to filter
     * 
     * @param chars
     *            The filtering characters.
     */
    public void setCharsToFilter(char[] chars) {
        // The array is kept by reference, so later changes by the caller alter the filtering. An
        // empty array filters nothing; the array must not be null.
        charsToFilter = chars;
    }

    /**
     * Get a clone of this CharacterIterator. This also clones the underlying
     * CharacterIterator.
     * 
     * @return The cloned chracter iterator.
     * @see java.text.CharacterIterator#clone()
     */
    public Object clone() {
        try {
            FilteringCharacterIterator other = (FilteringCharacterIterator) super
                    .clone();
            other.iterator = (CharacterIterator) iterator.clone();
            // The clone gets its own copy of the filter characters, unlike setCharsToFilter.
            other.charsToFilter = (char[]) charsToFilter.clone();
            return other;
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice, because CharacterIterator extends Cloneable.
            throw new InternalError();
        }
    }
    
    /**
     * Moves the underlying iterator to its first and last positions and
     * then restores its current index.
     */
    public void trimFirstAndEnd() {
    	// Saves the index so the calls to first and last leave the caller's position where it was.
    	int i = iterator.getIndex();
    	iterator.first();
    	iterator.last();
    	iterator.setIndex(i);
    }

}
