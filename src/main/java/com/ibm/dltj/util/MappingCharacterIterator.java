package com.ibm.dltj.util;

import java.text.CharacterIterator;

/**
 * This class provides an abstract base class for mapping character iterators.
 * This class works in a manner similar to java.lang.String's CaseInsensitive
 * comparator method: a source of text (a CharacterIterator) is wrapped in an
 * instance that modifies the characters it returns,
 * 
 * <p>This class does not implement any mapping functions itself: these are left
 * for extending classes to implement by overriding the <code>map</code> method.
 * </p>
 * 
 */
public abstract class MappingCharacterIterator implements CharacterIterator {

    /**
     * Return copyright information for this file.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Acme Widgets 2003, 2009.\n\n";
    }

    /**
     * The CharacterIterator that we'll be mapping characters from.
     */
    private CharacterIterator iterator;

    /**
     * Constructor.
     */
    public MappingCharacterIterator() {
        // No iterator is set; every delegating method fails until setIterator is called.
        iterator = null;
    }

    /**
     * Constructor with underlying character iterator.
     * 
     *  @param iter  Underlying character iterator.
     */
    public MappingCharacterIterator(CharacterIterator iter) {
        iterator = iter;
    }

    /**
     * Character mapping function. Use this method to define the mapping from
     * one character to another. The <code>current</code> and
     * <code>setIndex</code> methods will return whatever this method returns,
     * given the result returned from the underlying java.text.CharacterIterator
     * instance.
     * 
     * @param c
     *            The character to be mapped.
     * @return The mapped character.
     */
    public abstract char map(char c);

    /*
     * Part of CharacterIterator interface.
     */
    public char first() {
        return map(iterator.first());
    }

    /*
     * Part of CharacterIterator interface.
     */
    public char last() {
        return map(iterator.last());
    }

    /*
     * Part of CharacterIterator interface.
     */
    public char current() {
        return map(iterator.current());
    }

    /*
     * Part of CharacterIterator interface.
     */
    public char next() {
        return map(iterator.next());
    }

    /*
     * Part of CharacterIterator interface.
     */
    public char previous() {
        return map(iterator.previous());
    }

    /*
     * Part of CharacterIterator interface.
     */
    public char setIndex(int i) {
        // Only the returned character is mapped; indexes and bounds come unchanged from the
        // underlying iterator.
        return map(iterator.setIndex(i));
    }

    /*
     * Returns the begin index of the underlying CharacterIterator.
     * Part of CharacterIterator interface.
     */
    public int getBeginIndex() {
        return iterator.getBeginIndex();
    }

    /*
     * Returns the end index of the underlying CharacterIterator. Part of
     * CharacterIterator interface.
     */
    public int getEndIndex() {
        return iterator.getEndIndex();
    }

    /*
     * Part of CharacterIterator interface.
     */
    public int getIndex() {
        return iterator.getIndex();
    }

    /*
     * Part of CharacterIterator interface.
     */
    @Override
    public Object clone() {
        try {
            /*
             * Object.clone would only copy the reference to the underlying
             * iterator, so the underlying iterator is cloned as well.
             */
            MappingCharacterIterator other = (MappingCharacterIterator) super
                    .clone();
            // Without this the clone and the original would share one position, and moving one
            // would move both.
            other.iterator = (CharacterIterator) iterator.clone();
            return other;
        } catch (CloneNotSupportedException e) {
            // CharacterIterator is Cloneable, so this cannot happen.
            throw new InternalError();
        }
    }

    /**
     * Get underlying character iterator.
     * 
     * @return Underlying character iterator.
     */
    public CharacterIterator getIterator() {
        return iterator;
    }

    /**
     * Set underlying character iterator.
     * 
     * @param iterator
     *            Character iterator.
     * @return Pointer to this object.
     */
    public MappingCharacterIterator setIterator(CharacterIterator iterator) {
        // Returns this so calls can be chained, and allows an iterator to be reused on new text.
        this.iterator = iterator;
        return this;
    }

}
