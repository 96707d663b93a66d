package com.ibm.dltj.util;

import java.text.CharacterIterator;

/**
 * This class returns the normalized form of the CharacterFilterSpector.
 * <p>There are many cases when content as well as user queries come with a 
 * character given a choice of characters. Characters like hyphen and apostrophe 
 * fall into this category. Different web sites or document may use  '-' or a 
 * hyphen. Same is true for apostrophe. Matching on word level for any of these 
 * cases alters the result. 	 
 *
 */
public class CharacterFilteringIterator
    implements CharacterIterator
{
    /** the character iterator to wrap */
    CharacterIterator it;
    CharacterFilterSpecification spec;

    static String getCopyright()
    {
        return "\n\n" + "(C) Copyright Example Vendor " + "2003, 2009" + ".\n\n";
    }

    /**
     * Construct a filtering iterator wrapping a CharacterIterator object.
     * 
     * @param spec
     *            CharacterFilterSpecification object
     * @param it 
     * 			  the CharacterIterator to wrap
     */
    public CharacterFilteringIterator( CharacterFilterSpecification spec, CharacterIterator it) {
        this.it = it;
        // The specification is consulted on every navigation call, so it must not be null by then.
        this.spec = spec;
    }

    /**
     * Replaces the wrapped text but keeps the same specification; the new iterator's position is
     * used as it stands.
     */
    public void setIterator(CharacterIterator it)
    {
        this.it = it;
    }
    
    /**
     * Checks the incoming character against the Filter
     * and returns the first character of its equivalence set
     * @param c
     * @return the first character of the matching equivalence set, or c itself
     */
    private char getFiltered(char c)
    {
    	return getFiltered(spec, c);
    }

    /**
     * Checks the incoming character against the Filter
     * and returns the first character of its equivalence set
     * @param c
     * @return the first character of the matching equivalence set, or c itself
     */
    public static char getFiltered(CharacterFilterSpecification specification,
                                   char c)
    {
        String eq;
        // Walks the equivalence sets by index until the specification returns null. The first set
        // that contains c wins, so a character listed in several sets maps to the head of the
        // lowest-indexed one. For example, the set "-_" maps '_' to '-'.
        for (int i = 0;(eq = specification.getEquivalentCharacters(i++)) != null;) {
            if (eq.indexOf(c) >= 0) {
                return eq.charAt(0);
            }
        }
        // A character found in no set passes through unchanged. This includes
        // CharacterIterator.DONE, unless some set lists it.
        return c;
    }

    /**
     * Return the character at the current index.
     * 
     * @return Character at the current base index
     */
    public char current() {
        // Only the returned character is mapped. Indexes and bounds come straight from the wrapped
        // iterator, so positions stay aligned with the source text.
        return getFiltered(it.current());
    }

    /**
     * Get the first character in the range.
     * 
     * @return First character of this CharacterIterator
     */
    public char first() {
        return getFiltered(it.first());
    }

    /**
     * Get the last character in the range.
     * 
     * @return Last character of this CharacterIterator
     */
    public char last() {
        return getFiltered(it.last());
    }

    /**
     * Get the next character in the range.
     * 
     * @return Next character in the sequence (gotten from base)
     */
    public char next() {
        return getFiltered(it.next());
    }

    /**
     * Get the previous character in the range.
     * 
     * @return Previous character in the sequence (gotten from base)
     */
    public char previous() {
        return getFiltered(it.previous());
    }

    /**
     * Get the index of the first character in the range.
     * 
     * @return First index of the range.
     */
    public int getBeginIndex() {
        return it.getBeginIndex();
    }

    /**
     * Get the index after the last character in the range.
     * 
     * @return Index after last valid index.
     */
    public int getEndIndex() {
        return it.getEndIndex();
    }

    /**
     * Get the current character position.
     * 
     * @return The current index in the iterator
     */
    public int getIndex() {
        return it.getIndex();
    }

    /**
     * Move to the specified location in the string
     * 
     * @param pos
     *            The desired position.
     * 
     * @return The current character after setting the position. getIndex()
     *         should return the same value.
     */
    public char setIndex(int pos) {
        return getFiltered(it.setIndex(pos));
    }

    /**
     * Get a clone of this CharacterIterator. The new iterator wraps a clone
     * of the underlying character iterator.
     * 
     * @return The cloned chracter iterator.
     * @see java.text.CharacterIterator#clone()
     */
    public Object clone() {
        // The clone shares the specification object but wraps its own copy of the iterator, so
        // moving one never moves the other.
        return new CharacterFilteringIterator(spec, (CharacterIterator) it
                .clone());
    }

}
