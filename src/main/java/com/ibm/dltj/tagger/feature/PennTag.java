package com.ibm.dltj.tagger.feature;

/**
 * Each constant carries one or two class numbers packed into a single code by BitUtil.encode;
 * matches(k) asks whether k is among them. Constants with the same numbers are interchangeable to
 * matches.
 */
public enum PennTag implements POSTag {
	/**
	 * r[k=0]
	 */
	START(0),
	/**
	 * FINAL shares class 0 with START, so matches cannot tell the two apart.
	 */
	FINAL(0),
	/**
	 * Unknown
	 */
	UNKNOWN(0),
	/**
	 * Determiner: l[k=9], r[k=4]
	 */
	DT(9,4),
	/**
	 * Quantifier: l[k=10], r[k=4]
	 */
	QT(10,4),
	/**
	 * l[k=3]
	 * <p>
	 * Cardinal number, e.g. one, two
	 */
	CD(3),
	/**
	 * l[k=3]
	 * <p>
	 * Noun, singular or mass
	 */
	NN(3),
	/**
	 * l[k=3]
	 * <p>
	 * Noun, plural
	 */
	NNS(3),
	/**
	 * l[k=3]
	 * <p>
	 * Proper noun, singular or mass
	 */
	NNP(3),
	/**
	 * l[k=3]
	 * <p>
	 * Proper noun, plural
	 */
	NNPS(3),
	/**
	 * l[k=1]
	 * <p>
	 * Existential there
	 */
	EX(1),
	/**
	 * l[k=1]
	 * <p>
	 * + Personal pronoun
	 */
	PRP(1),
	/**
	 * l[k=1]
	 * <p>
	 * + Possessive pronoun
	 */
	PRP$(1),
	/**
	 * l[k=0]
	 * <p>
	 * Possessive ending, e.g. Nominative+'s
	 */
	POS(0),
	/**
	 * l[k=5]
	 * <p>
	 * + Adverb, superlative
	 */
	RBS(5,6),
	/**
	 * l[k=5]
	 * <p>
	 * + Adverb, comparative
	 */
	RBR(5,6),
	/**
	 * l[k=5]
	 * <p>
	 * r[k=6], Adverb
	 */
	RB(5,6),
	/**
	 * l[k=4]
	 * <p>
	 * Adjective, superlative
	 */
	JJS(4,10),
	/**
	 * l[k=4]
	 * <p>
	 * Adjective, comparative
	 */
	JJR(4,10),
	/**
	 * l[k=4]
	 * <p>
	 * + Adjective, numeral, cardinal
	 */
	JJ(4,10),
	/**
	 * l[k=4]
	 * <p>
	 * Pre-determiner
	 */
	PDT(4,10),
	/**
	 * l[k=2]
	 * <p>
	 * Modal auxiliary
	 */
	MD(2),
	/**
	 * l[k=2]
	 * <p>
	 * Verb, base form
	 */
	VB(2),
	/**
	 * l[k=2]
	 * <p>
	 * Verb, non-3rd person singular present
	 */
	VBP(2),
	/**
	 * l[k=2]
	 * <p>
	 * Verb, 3rd person singular present
	 */
	VBZ(2),
	/**
	 * l[k=2]
	 * <p>
	 * Verb, past tense
	 */
	VBD(2),
	/**
	 * l[k=2]
	 * <p>
	 * Verb, past participle
	 */
	VBN(2),
	/**
	 * l[k=2]
	 * <p>
	 * Verb, present participle or gerund
	 */
	VBG(2),
	/**
	 * l[k=1]
	 * <p>
	 * Wh-determiner
	 */
	WDT(1),
	/**
	 * l[k=1]
	 * <p>
	 * Wh-pronoun, personal
	 */
	WP(1),
	/**
	 * l[k=1]
	 * <p>
	 * Wh-pronoun, possessive
	 */
	WP$(1),
	/**
	 * Wh-adverb
	 */
	WRB(5),
	/**
	 * l[k=6]
	 * <p>
	 * To, infinitive marker or preposition
	 */
	TO(6),
	/**
	 * l[k=6], r[k=8]
	 */
	IN(6,8), // Preposition or conjunction, subordinating
	/**
	 * r[k=8]
	 * <p>
	 * Conjunction, coordinating,
	 */
	CC(8),
	/**
	 * r[k=7]
	 * <p>
	 * Interjection
	 */
	UH(7),
	/**
	 * r[k=6]
	 * <p>
	 * Particle
	 */
	RP(6),
	/**
	 * Foreign word
	 */
	FW(0),
	/**
	 * Symbol
	 */
	SYM(0),
	/**
	 * List item marker
	 */
	LS(0),
	/**
	 * Dollar sign: $
	 */
	DOLLAR(0) {
		// DOLLAR and the other punctuation constants override toString to print the tag symbol, so
		// toString differs from name() for them.
		public String toString() {
			return "$";
		}
	},
	/**
	 * Pound sign: #
	 */
	POUND(0) {
		public String toString() {
			return "#";
		}
	},
	/**
	 * Closing double quotation mark : ''
	 */
	QUOTE(0) {    	public String toString() {
		return "''";
	}},
	/**
	 * Opening parenthesis: (
	 */
	LPAREN(0) {    	public String toString() {
		return "(";
	}},
	/**
	 * Closing parenthesis: )
	 */
	RPAREN(0) {    	public String toString() {
		return ")";
	}},
	/**
	 * Comma
	 */
	COMMA(0) {    	public String toString() {
		return ",";
	}},
	/**
	 * End sentence punctuation: .?!
	 */
	EOS(0) {    	public String toString() {
		return ".";
	}},
	/**
	 * Other sentence punctuation: :;-…
	 */
	PUNCT(0) {    	public String toString() {
		return ":";
	}};

	private final long code;
	/**
	 * The varargs take one or two class numbers, for example DT(9,4) for classes 9 and 4.
	 */
	private PennTag(int... k) {
		this.code = BitUtil.encode(k);
	}

	/**
	 * True when k is one of the class numbers this constant was built with.
	 */
	public boolean matches(int k) {
		return BitUtil.matches(code,k);
	}


	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

}
