package com.ibm.dltj.util;

import java.text.CharacterIterator;

/**
 * A CharacterIterator over a CharSequence, such as a StringBuilder, that is read in place and not
 * copied. The range is taken when the text is set: call {@link #setText(CharSequence)} again after
 * the sequence changes length.
 */
public final class StringBufferCharacterIterator
    implements CharacterIterator
{
    private CharSequence text;

    private int endIndex;

    private int index;

    /**
     * Create an iterator over the whole sequence, positioned at its start.
     * 
     * @param text
     */
    public StringBufferCharacterIterator(CharSequence text)
    {
        setText(text);
    }

    /**
     * Iterate over a new sequence, or over the present content of the same one.
     * 
     * @param text
     */
    public void setText(CharSequence text)
    {
        this.text = text;
        // The end is fixed here. If the sequence grows later, the iterator does not see the new
        // part. If it shrinks, charAt fails past the new end. Either way, call setText again.
        endIndex = text.length();
        index = 0;
    }

    public char current()
    {
        return (index < endIndex) ? text.charAt(index) : CharacterIterator.DONE;
    }

    public char first()
    {
        index = 0;
        return current();
    }

    public char last()
    {
        // On empty text the index stays 0, so last() returns DONE.
        index = (endIndex > 0) ? endIndex - 1 : 0;
        return current();
    }

    public char next()
    {
        // The index never passes endIndex, so repeated calls keep returning DONE.
        if (index < endIndex) ++index;
        return current();
    }

    public char previous()
    {
        if (index == 0) return CharacterIterator.DONE;
        --index;
        return current();
    }

    public char setIndex(int position)
    {
        // endIndex itself is allowed: it is the position after the last character, where current()
        // gives DONE.
        if (position < 0 || position > endIndex) throw new IllegalArgumentException();
        index = position;
        return current();
    }

    public int getBeginIndex()
    {
        return 0;
    }

    public int getEndIndex()
    {
        return endIndex;
    }

    public int getIndex()
    {
        return index;
    }

    public Object clone()
    {
        try {
            // This is a shallow copy: the copy shares the sequence but moves its own index.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
