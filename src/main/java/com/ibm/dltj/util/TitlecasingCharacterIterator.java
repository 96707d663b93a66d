package com.ibm.dltj.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * CharacterIterator wrapper that returns characters in
 * lower case, except the character at an index set with
 * setIndex, which is returned in title case.
 */
public class TitlecasingCharacterIterator implements CharacterIterator {
	
	/**
	 * The underlying iterator.
	 */
	CharacterIterator iterator;
	/**
	 * Set by setIndex and cleared by the next current(), so only one character is title cased.
	 */
	boolean isFirstLetterOfWord = false;
    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
    }
	
	/**
	 * Constructor that wraps an empty string.
	 */
	public TitlecasingCharacterIterator() {
		this.iterator =  new StringCharacterIterator("");
	}

	/**
	 * Constructor that wraps the given iterator.
	 * @param iterator The iterator to wrap.
	 */
	public TitlecasingCharacterIterator(CharacterIterator iterator) {
		this.iterator = iterator;
	}

	/* (non-Javadoc)
	 * @see java.text.CharacterIterator#first()
	 */
	public char first() {
		char c = iterator.first();
		if (Character.isUpperCase(c)) {
			c= Character.toLowerCase(c);
		}
		return c;
	}

	/* (non-Javadoc)
	 * @see java.text.CharacterIterator#last()
	 */
	public char last() {
		char c = iterator.last();
		if (Character.isUpperCase(c)) {
			c = Character.toLowerCase(c);
		}
		return c;
	}

	/* (non-Javadoc)
	 * @see java.text.CharacterIterator#current()
	 */
	public char current() {
            char c= iterator.current();
            if (isFirstLetterOfWord) {
                // Characters already upper or title case are returned as they are.
                if (Character.isUpperCase(c) || Character.isTitleCase(c)) {
                    isFirstLetterOfWord = false;
                    return c;
                }
            
                isFirstLetterOfWord = false;
                return Character.toTitleCase(c);
            }

                // Every character other than the one after setIndex is lower cased.
                if (Character.isUpperCase(c)) {
                        c= Character.toLowerCase(c);
                }

                return c;
	}

	/* (non-Javadoc)
	 * @see java.text.CharacterIterator#next()
	 */
	public char next() {
		char c= iterator.next();
		if (Character.isUpperCase(c)) {
			c= Character.toLowerCase(c);
		}
		return c;
	}


	/* (non-Javadoc)
	 * @see java.text.CharacterIterator#previous()
	 */
	public char previous() {
		char c = iterator.previous();
		if (Character.isUpperCase(c)) {
			c = Character.toLowerCase(c);
		}
		return c;
	}

	/* (non-Javadoc)
	 * @see java.text.CharacterIterator#setIndex(int)
	 */
	public char setIndex(int i) {
		char c = iterator.setIndex(i);
		isFirstLetterOfWord = true;
		// Only lower-case characters are converted, and the flag is still set so current() returns
		// the same character in title case.
		if (Character.isLowerCase(c)) {
			c = Character.toTitleCase(c);
		}
		return c;
	}

	/* (non-Javadoc)
	 * @see java.text.CharacterIterator#getBeginIndex()
	 */
	public int getBeginIndex() {
		return iterator.getBeginIndex();
	}

	/* (non-Javadoc)
	 * @see java.text.CharacterIterator#getEndIndex()
	 */
	public int getEndIndex() {		
		return iterator.getEndIndex();
	}

	/* (non-Javadoc)
	 * @see java.text.CharacterIterator#getIndex()
	 */
	public int getIndex() {
		return iterator.getIndex();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		TitlecasingCharacterIterator tci = null;
		try {
			tci = (TitlecasingCharacterIterator)super.clone();
			// The wrapped iterator is cloned too, so the two copies move independently.
			tci.iterator = (CharacterIterator)this.iterator.clone();
		} catch (CloneNotSupportedException cnse) {
			throw new InternalError(); // this should never happen
		}
		return tci;
	}

	/**
	 * @return Returns the wrapped iterator.
	 */
	public CharacterIterator getIterator() {
		return iterator;
	}
	/**
	 * @param iterator The iterator to wrap.
	 */
	public void setIterator(CharacterIterator iterator) {
		this.iterator= iterator;
	}
}
