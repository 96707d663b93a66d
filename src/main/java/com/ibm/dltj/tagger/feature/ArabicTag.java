package com.ibm.dltj.tagger.feature;

/**
 * POS tag set for Arabic. Each tag carries a bit mask built from the given
 * bit indices.
 * 
 */
public enum ArabicTag implements POSTag {

	// Prediction tages
	START(0),
	/**
	 * START, FINAL and UKW all set bit 0 only, so matches cannot tell them apart from each other,
	 * from FW or from SYM.
	 */
	FINAL(0),
	/**
	 * UKW is the name DefaultTagHandler falls back to when no constant is named UNKNOWN.
	 */
	UKW(0),

	/**
	 * Pronoun
	 */
	PR(1),

	/**
	 * Verb
	 */
	VB(2),

	/**
	 * Noun
	 */
	NN(3),

	/**
	 * Adverb
	 */
	RB(5),

	/**
	 * Preposition
	 */
	IN(6),

	/**
	 * Adjective
	 */
	JJ(4),

	/**
	 * interjection
	 */
	UH(7),

	/**
	 * Coordinating Conjunction
	 */
	CC(8),

	/**
	 * Cardinal number punctuation
	 */
	CD(3),

	/**
	 * Foreign word
	 */
	FW(0),

	/**
	 * Determiner
	 */
	DT(9),

	/**
	 * Quality
	 */
	QT(10),

	/**
	 * Symbol
	 */
	SYM(0);

	/**
	 * Bit mask built once from the constructor's bit indices; for example NN(3) gives 0b1000,
	 * which is 8.
	 */
	private final long code;

	static String getCopyright() {
		return "\n" +
		"\n" +
		"(C) Copyright Acme Software 2003, 2009.\n" +
		"\n";
	}

	/**
	 * Bits must lie in 0 to 63; only an enabled assertion checks this.
	 */
	private ArabicTag(int... bits) {
		this.code = BitUtil.encode(bits);
	}

	/**
	 * True if this tag's mask has the given bit set; NN and CD share bit 3, so both match 3.
	 */
	public boolean matches(int bit) {
		return BitUtil.matches(code, bit);
	}

}
