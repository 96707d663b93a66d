/*
 * Presents the range from beginIndex to endIndex of another CharacterIterator as an iterator of
 * its own. It keeps no position of its own: every move goes to the wrapped iterator, so code that
 * moves the wrapped iterator also moves this one.
 */
package com.ibm.dltj.util;

import java.text.CharacterIterator;

/**
 * A CharacterIterator restricted to a range of another CharacterIterator.
 */
public final class BoundedCharacterIterator
    implements CharacterIterator
{
    private final CharacterIterator itr;

    private int beginIndex;

    private int endIndex;

    static String getCopyright()
    {
        return "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
    }

    /**
     * Create an iterator over the specified timeline, but bound by the specified indices.
     * 
     * @param itr
     * @param _beginIndex
     * @param _endIndex
     */
    public BoundedCharacterIterator(CharacterIterator itr, int _beginIndex,
        int _endIndex)
    {
        // The bounds are only stored; they are not checked against the wrapped iterator's own
        // range.
        this.itr = itr;
        endIndex = _endIndex;
        beginIndex = _beginIndex;
        // The wrapped iterator is moved to the range start, which changes its position for anyone
        // else using it.
        this.itr.setIndex(beginIndex);
    }

    /**
     * @param _beginIndex
     * @param _endIndex
     */
    public void setBoundaries(int _beginIndex, int _endIndex)
    {
        beginIndex = _beginIndex;
        endIndex = _endIndex;
        // Moving to the new start keeps the position inside the new range.
        itr.setIndex(beginIndex);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.text.CharacterIterator#current()
     */
    public char current()
    {
        // Positions outside the range read as DONE, even when the wrapped iterator holds a
        // character there.
        if (itr.getIndex() >= beginIndex && itr.getIndex() < endIndex)
        {
            return itr.current();
        }
        else
        {
            return CharacterIterator.DONE;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.text.CharacterIterator#first()
     */
    public char first()
    {
        itr.setIndex(beginIndex);
        return itr.current();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.text.CharacterIterator#getBeginIndex()
     */
    public int getBeginIndex()
    {
        return beginIndex;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.text.CharacterIterator#getEndIndex()
     */
    public int getEndIndex()
    {
        return endIndex;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.text.CharacterIterator#getIndex()
     */
    public int getIndex()
    {
        return itr.getIndex();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.text.CharacterIterator#last()
     */
    public char last()
    {
        // An empty range puts the position at endIndex, where current() reports DONE.
        if (endIndex != beginIndex)
        {
            itr.setIndex(endIndex - 1);
        }
        else
        {
            itr.setIndex(endIndex);
        }
        return itr.current();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.text.CharacterIterator#next()
     */
    public char next()
    {
        // Example: with bounds 2 and 5, next() from index 4 moves to 5 and returns DONE, leaving
        // the position at the end as next() does in the standard contract.
        if (itr.getIndex() < endIndex - 1)
        {
            return itr.next();
        }
        else
        {
            itr.setIndex(endIndex);
            return CharacterIterator.DONE;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.text.CharacterIterator#previous()
     */
    public char previous()
    {
        // At beginIndex the position stays put and DONE is returned.
        if (itr.getIndex() > beginIndex)
        {
            return itr.previous();
        }
        else
        {
            return CharacterIterator.DONE;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.text.CharacterIterator#setIndex(int)
     */
    public char setIndex(int index)
    {
        // endIndex itself is accepted, as the CharacterIterator contract allows; anything outside
        // that range throws.
        if (index < beginIndex || index > endIndex)
        {
            throw new IllegalArgumentException("Invalid index");
        }
        return itr.setIndex(index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
        try
        {
            // Object.clone copies fields shallowly, so the clone shares the same wrapped iterator
            // and its position.
            return (BoundedCharacterIterator)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }
}
