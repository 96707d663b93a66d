package com.ibm.dltj.tagger.feature;

/**
 * This is a reduced tag set that uses the same class-number encoding as PennTag.
 */
public enum SimplifiedTag implements POSTag {
	/**
	 * r[k=0]
	 */
	START(0),
	/**
	 * FINAL shares class 0 with START.
	 */
	FINAL(0),
	/**
	 * Unknown
	 */
	UKW(0),
	/**
	 * r[k=8]
	 * <p>
	 * CC    Coordinating conjunction
	 */
	CC(8),
	/**
	 * CD    Cardinal number
	 */
	CD(3),
	/**
	 * r[k=9]
	 * <p>
	 * DT    Determiner
	 */
	DT(9),
	/**
	 * r[k=6]
	 * <p>
	 * IN    Preposition or conjunction, subordinating
	 */
	IN(6),
	/**
	 * r[k=4]
	 * <p>
	 * JJ    Adjective or numeral, ordinal
	 */
	JJ(4),
	/**
	 * r[k=2]
	 * <p>
	 * MD    Modal auxiliary
	 */
	MD(2),
	/**
	 * Noun, singular or mass
	 */
	NN(3),
	/**
	 * NNP   Proper noun, singular
	 */
	NNP(3),
	/**
	 * l[k=1]
	 * <p>
	 * PRP   Personal pronoun
	 */
	PRP(1),
	/**
	 * r[k=10]
	 * <p>
	 * QT     Quantifier
	 */
	QT(10),
	/**
	 * r[k=5]
	 * <p>
	 * RB    Adverb
	 */
	RB(5),
	/**
	 * l[k=0]
	 * <p>
	 * SYM   Symbol (mathematical or scientific)
	 */
	SYM(0),
	/**
	 * r[k=7]
	 * <p>
	 * UH    Interjection
	 */
	UH(7),
	/**
	 * r[k=2]
	 * <p>
	 * VB    Verb, base form
	 */
	VB(2),
	/**
	 * r[k=8]
	 * <p>
	 *  WH    Wh- determiner, pronoun, or adverb
	 */

	WH(8);

	private final long code;
	/**
	 * Each constant takes a single class number here, which BitUtil.encode packs into the code.
	 */
	private SimplifiedTag(int... k) {
		this.code = BitUtil.encode(k);
	}

	public boolean matches(int k) {
		return BitUtil.matches(code,k);
	}


	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

}
