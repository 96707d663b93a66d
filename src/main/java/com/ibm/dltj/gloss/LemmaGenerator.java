package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;

import java.text.CharacterIterator;

/**
 * This interface represents an entity that is able to generate correct
 * forms of words or to transform words between their stem form and lemma form.
 * <p>
 * Its purpose is to construct a lemma or stem <code>String</code> from a
 * given substring of text.
 */
public interface LemmaGenerator {
	/**
	 * Interface fields are implicitly public static final.
	 */
	static String COPYRIGHT = "\n\n(C) Copyright Sample Vendor 2003, 2009.\n\n";
	
	/**
	 * This interface means gloss can return correct forms of words. 
	 */
	public interface ForStem extends LemmaGenerator {};

	/**
	 * This interface means gloss can transform words between their stem form
	 * and lemma form. 
	 */
	public interface ForLemma extends LemmaGenerator {};

	/**
	 * Appends the form computed from a given substring of text.
	 * 
	 * If this is used by ForLemma, it should be transforming the surface form to
	 * the appropriate lemma form, and not just returning the surface form.
	 *
	 * @param iter source of the characters to compute the lemma from
	 * @param start offset into iter
	 * @param length length of surface text from iter
	 * @param appendTo The append-to argument. Must not be null.
	 * @throws DLTException  the form could not be computed
	 */
	void getLemma(CharacterIterator iter, int start, int length, StringBuilder appendTo) 
			throws DLTException;

	/**
	 * Appends the form computed from a given substring of text.
	 * 
	 * If this is used by ForLemma, it should be transforming the surface form to
	 * the appropriate lemma form, and not just the surface form.
	 * 
	 * @param iter source of the characters to compute the lemma from
	 * @param start offset into iter
	 * @param length length of surface text from iter
	 * @param appendTo The append-to argument. Must not be null.
	 * @throws DLTException  the form could not be computed
	 */
	void getLemma(CharacterIterator iter, int start, int length, StringBuffer appendTo) 
			throws DLTException;

	/**
	 * Returns the form computed from a given substring of text.
	 * 
	 * If this is used by ForLemma, it should be transforming the surface form to
	 * the appropriate lemma form, and not just the surface form.
	 * 
	 * @param iter source of the characters to compute the lemma from
	 * @param start offset into iter
	 * @param length length of surface text from iter
	 * @return a new String
	 * @throws DLTException  the form could not be computed
	 */
	String getLemma(CharacterIterator iter, int start, int length) 
			throws DLTException;
	
	/**
	 * Returns the minimum source length.
	 */
	int getMinSourceLength();
}
// end of source for LemmaGenerator.java
