package com.ibm.dltj;

/*
 * An interface for helping identify numerals.
 */
interface HanNumeralCharacterClassfier {

	static final String COPYRIGHT =
		"\n"
			+ "\n(C) Copyright Sample Vendor Ltd. 2003, 2009.\n"
			+ "\n";

	/**
	 * Constant used to indicate that the character is not of the requested kind.
	 */
	static final int INVALID_NUMBER = -1;
	
	/**
	 * The normalizer skips comma characters inside a number.
	 */
	boolean isComma(final char src);

	int toSmallMultiplierFactor(final char src);

	long toBigMultiplierFactor(final char src);

	int toTensMultiple(final char src);

	/**
	 * A point character switches the normalizer to collecting fraction digits.
	 */
	boolean isPoint(final char src);

	int toRadix(final char src);
}
// end of HanNumeralCharacterClassfier interface
