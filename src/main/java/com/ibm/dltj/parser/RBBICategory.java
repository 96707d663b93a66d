package com.ibm.dltj.parser;

/**
 * This contains all of the token break categories and
 * enumerates all of the information elements returned by 
 * the RBBI. 
 */

public abstract class RBBICategory {
	/**
	 * Every class in this package carries the same notice string; it is returned as is and takes
	 * no input.
	 */
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Sample Works 2003, 2009." + "\n\n";
	}

	/**
	 * unknown type. This is the default type for tokens that do not fall into
	 * other categories.
	 */
	public static final int TOKEN_TYPE_UNKNOWN = 0;

	/**
	 * punctuation. This is the type for most punctuation characters.
	 */
	public static final int TOKEN_TYPE_PUNCTUATION = 1;

	/**
	 * mid-word punctuation. This is a punctuation marker that still indicates a
	 * contiguous word. Example is the apostrophe
	 */
	public static final int TOKEN_TYPE_MID_WORD_PUNCTUATION = 2;
	
	/**
	 * clause-ending punctuation.
	 */
	public static final int TOKEN_TYPE_CLAUSE_END_PUNCTUATION=8;

	/**
	 * sentence break. This type is given to an end of sentence marker "." or
	 * any other system determined to have this sort of break.
	 */
	public static final int TOKEN_TYPE_SENTENCE_BREAK = 11;

	/**
	 * paragraph break. This type is given to any breaks that indicate a
	 * paragraph-like break in the text.
	 */
	public static final int TOKEN_TYPE_PARAGRAPH_BREAK = 13;

	/**
	 * whitespace.
	 */
	public static final int TOKEN_TYPE_WHITESPACE = 10;

	/**
	 * a word-like sequence that is not a word; it
	 * indicates an underlying wordlike sequence with an indeterminate class.
	 */
	public static final int TOKEN_TYPE_WORDLIKESEQUENCE = 100;

	/**
	 * A sequence of characters indicating a file-style path.
	 */
	public static final int TOKEN_TYPE_FILEPATH = 101;

	/**
	 * An email of the form user@domain.
	 */
	public static final int TOKEN_TYPE_EMAIL = 102;

	/**
	 * A numeric expression not covered by any other category, i.e. 23.51%
	 */
	public static final int TOKEN_TYPE_NUMBER = 103;

	/**
	 * 	A url.
	 */
	public static final int TOKEN_TYPE_URL = 104;

	/**
	 * A date expression, other than the CJ specialized formats provided at the bottom of this structure.
	 */
	public static final int TOKEN_TYPE_DATE = 105;

	/**
	 * A time expression.
	 */
	public static final int TOKEN_TYPE_TIME = 106;

	/**
	 * A date and time expression.
	 */
	public static final int TOKEN_TYPE_DATE_AND_TIME = 107;

	/**
	 * A telephone number.
	 */
	public static final int TOKEN_TYPE_TEL = 108;

	/** 
	 * A currency expression.
	 */
	public static final int TOKEN_TYPE_CURRENCY = 109;

	/**
	 * A word-like sequence produced as a result of a trailing apostrophe.
	 */
	public static final int TOKEN_TYPE_CLITIC = 110;

	/**
	 *  letter or digit +. This is a generic word type that indicate a typical word
	 */
	public static final int TOKEN_TYPE_WORD = 200;

	/**
	 * all lower case word
	 */
	public static final int TOKEN_TYPE_LOWERCASEWORD = 201;

	/**
	 * all upper case word
	 */
	public static final int TOKEN_TYPE_UPPERCASEWORD = 202;

	/**
	 * word beginning with a capital letter; remainder of the word consists of lowercase letters.
	 */
	public static final int TOKEN_TYPE_CAPITALIZEDWORD = 203;
		
	/**
	 * acronym.
	 */
	public static final int TOKEN_TYPE_ACRONYM = 205;
	
	/**
	 * Roman Numeral.
	 */
	public static final int TOKEN_TYPE_ROMAN=206;
	
	/**
	 * ideographic. This is the type given to ideographic symbols where each symbol
	 * counts as a word.
	 */
	public static final int TOKEN_TYPE_IDEOGRAPHIC = 300;

	/**
	 * Japanese Hiragana.
	 */
	public static final int TOKEN_TYPE_JAPANESE_HIRAGANA = 301;

	/**
	 * Han.
	 */
	public static final int TOKEN_TYPE_HAN = 302;

	/**
	 * Korean.
	 */
	public static final int TOKEN_TYPE_KOREAN= 303;

	/**
	 * Japanese Katakana.
	 */
	public static final int TOKEN_TYPE_JAPANESE_KATAKANA = 304;

	/**
	 * Arabic. Generic Arabic words.
	 */
	public static final int TOKEN_TYPE_ARABIC= 310;

	/**
	 * Hebrew. Generic Hebrew words.
	 */
	public static final int TOKEN_TYPE_HEBREW= 311;

	/**
	 * Thai. Generic Thai words.
	 */
	public static final int TOKEN_TYPE_THAI= 320;

	/**
	 * Lao. Generic Lao words.
	 */
	public static final int TOKEN_TYPE_LAO= 321;
	
	/**
	 * Devanagari.
	 */
	public static final int TOKEN_TYPE_DEVANAGARI=330;
	
	/**
	 * CJ Number. CJ numeric expressions containing both
	 * ideographic characters and European numbers
	 */
	public static final int TOKEN_TYPE_CJKNUMBER= 400;

	/**
	 * CJ Date. CJ date and time expressions containing both
	 * ideographic characters and European numbers
	 */
	public static final int TOKEN_TYPE_CJKDATE= 401;

	/**
	 * Chinese number. A Chinese numeric expression containing ideographic numbers.
	 */
	public static final int TOKEN_TYPE_ZH_IDEO_NUMBER= 420;

	/**
	 * Chinese number. A Chinese numeric expression containing ideographic large 
	 * numbers.
	 */
	public static final int TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER= 421;
	
	/**
	 * Chinese ideographic sequence. Generic non-numeric Chinese word.
	 */
	public static final int TOKEN_TYPE_ZH_IDEO_SEQUENCE=425;
	
	/**
	 * Chinese fraction.
	 */
	public static final int TOKEN_TYPE_ZH_FRACTION=426;

	/**
	 * Chinese decade years.
	 */
	public static final int TOKEN_TYPE_ZH_DECADE_YEARS=427;


	
	
	/**
	 * This is an extension to CJKNUMBER.
	 */

	public static final int TOKEN_TYPE_CJKNUMBER1= 490;
	
	/**
	 * A token containing a version designation.
	 */
	public static final int TOKEN_TYPE_VERSION=500;
	
	/**
	 * Any type above 10 counts as a token. That leaves out unknown, punctuation, mid-word and
	 * clause-end punctuation, and whitespace (10) itself, but keeps the sentence and paragraph
	 * breaks (11 and 13).
	 */
	public static final boolean isToken(int t){
		return t>10;
	}
	
	public static final boolean isSentenceBreak(int t){
		return t==TOKEN_TYPE_SENTENCE_BREAK;
	}
	/**
	 * The method name is spelled "Pararaph"; callers must use it as written.
	 */
	public static boolean isPararaphBreak(int t){
		return t==TOKEN_TYPE_PARAGRAPH_BREAK;
	}
	/**
	 * The range covers the codes 200 to 203 in one step. Acronym (205), Roman (206) and the
	 * ideographic types do not count as words.
	 */
	public static final boolean isWord(int t){
		return (t>=TOKEN_TYPE_WORD && t<=TOKEN_TYPE_CAPITALIZEDWORD) || t==TOKEN_TYPE_KOREAN || t==TOKEN_TYPE_ARABIC || t==TOKEN_TYPE_HEBREW || t==TOKEN_TYPE_THAI || t==TOKEN_TYPE_LAO || t==TOKEN_TYPE_DEVANAGARI;
	}
	public static final boolean isPunctuation(int t){
		// Sentence breaks count as punctuation; paragraph breaks do not.
		return t==TOKEN_TYPE_PUNCTUATION ||
		t==TOKEN_TYPE_MID_WORD_PUNCTUATION ||
		t==TOKEN_TYPE_CLAUSE_END_PUNCTUATION ||
		t==TOKEN_TYPE_SENTENCE_BREAK;
	}
	public static final boolean isWhitespace(int t){
		return t==TOKEN_TYPE_WHITESPACE;
	}
	public static final boolean isWordLike(int t){
		// The same set as isWord, plus the word-like sequence (100) and Roman numerals (206).
		return (t>=TOKEN_TYPE_WORD && t<=TOKEN_TYPE_CAPITALIZEDWORD) || t==TOKEN_TYPE_WORDLIKESEQUENCE || t==TOKEN_TYPE_ROMAN || t==TOKEN_TYPE_KOREAN || t==TOKEN_TYPE_ARABIC || t==TOKEN_TYPE_HEBREW ||  t==TOKEN_TYPE_THAI || t==TOKEN_TYPE_LAO || t==TOKEN_TYPE_DEVANAGARI;
	}

	/**
	 * There is no case for 0, 11, 110, 200, 427 or 490. Sentence break, clitic, the generic word
	 * and CJKNUMBER1 all fall to "TOKEN_TYPE_UNKNOWN", and the CJK cases print as "CJ".
	 */
	public static final String toString(int t){
		switch(t){
		case TOKEN_TYPE_PUNCTUATION: return "TOKEN_TYPE_PUNCTUATION";
		case TOKEN_TYPE_MID_WORD_PUNCTUATION: return "TOKEN_TYPE_MID_WORD_PUNCTUATION";
		case TOKEN_TYPE_CLAUSE_END_PUNCTUATION: return "TOKEN_TYPE_CLAUSE_END_PUNCTUATION";
		case TOKEN_TYPE_PARAGRAPH_BREAK: return "TOKEN_TYPE_PARAGRAPH_BREAK";
		case TOKEN_TYPE_WHITESPACE: return "TOKEN_TYPE_WHITESPACE";
		case TOKEN_TYPE_WORDLIKESEQUENCE: return "TOKEN_TYPE_WORDLIKESEQUENCE";
		case TOKEN_TYPE_FILEPATH: return "TOKEN_TYPE_FILEPATH";
		case TOKEN_TYPE_EMAIL: return "TOKEN_TYPE_EMAIL";
		case TOKEN_TYPE_NUMBER: return "TOKEN_TYPE_NUMBER";
		case TOKEN_TYPE_URL: return "TOKEN_TYPE_URL";
		case TOKEN_TYPE_DATE: return "TOKEN_TYPE_DATE";
		case TOKEN_TYPE_TIME: return "TOKEN_TYPE_TIME";
		case TOKEN_TYPE_DATE_AND_TIME: return "TOKEN_TYPE_DATE_AND_TIME";
		case TOKEN_TYPE_TEL: return "TOKEN_TYPE_TEL";
		case TOKEN_TYPE_CURRENCY: return "TOKEN_TYPE_CURRENCY";
		case TOKEN_TYPE_LOWERCASEWORD: return "TOKEN_TYPE_LOWERCASEWORD";
		case TOKEN_TYPE_UPPERCASEWORD: return "TOKEN_TYPE_UPPERCASEWORD";
		case TOKEN_TYPE_CAPITALIZEDWORD: return "TOKEN_TYPE_CAPITALIZEDWORD";
		case TOKEN_TYPE_ACRONYM:return "TOKEN_TYPE_ACRONYM";
		case TOKEN_TYPE_ROMAN:return "TOKEN_TYPE_ROMAN";
		case TOKEN_TYPE_IDEOGRAPHIC: return "TOKEN_TYPE_IDEOGRAPHIC";
		case TOKEN_TYPE_JAPANESE_HIRAGANA: return "TOKEN_TYPE_JAPANESE_HIRAGANA";
		case TOKEN_TYPE_HAN: return "TOKEN_TYPE_HAN";
		case TOKEN_TYPE_JAPANESE_KATAKANA: return "TOKEN_TYPE_JAPANESE_KATAKANA";
		case TOKEN_TYPE_ARABIC: return "TOKEN_TYPE_ARABIC";
		case TOKEN_TYPE_HEBREW: return "TOKEN_TYPE_HEBREW";
		case TOKEN_TYPE_KOREAN: return "TOKEN_TYPE_KOREAN";
		case TOKEN_TYPE_THAI: return "TOKEN_TYPE_THAI";
		case TOKEN_TYPE_LAO: return "TOKEN_TYPE_LAO";
		case TOKEN_TYPE_DEVANAGARI: return "TOKEN_TYPE_DEVANAGARI";
		case TOKEN_TYPE_CJKNUMBER: return "TOKEN_TYPE_CJNUMBER";
		case TOKEN_TYPE_CJKDATE: return "TOKEN_TYPE_CJDATE";
		case TOKEN_TYPE_ZH_IDEO_NUMBER: return "TOKEN_TYPE_ZH_IDEO_NUMBER";
		case TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER: return "TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER";
		case TOKEN_TYPE_ZH_FRACTION: return "TOKEN_TYPE_ZH_FRACTION";
		case TOKEN_TYPE_ZH_IDEO_SEQUENCE: return "TOKEN_TYPE_ZH_IDEO_SEQUENCE";
		case TOKEN_TYPE_ZH_DECADE_YEARS: return "TOKEN_TYPE_ZH_DECADE_YEARS";
		case TOKEN_TYPE_VERSION: return "TOKEN_TYPE_VERSION";
		default:
			return "TOKEN_TYPE_UNKNOWN";
		}
	}
	
	/**
	 * The cases are the same as in toString, so the types left out there return "Unknown" here
	 * too.
	 */
	public static final String toDescription(int t){
		switch(t){
		case TOKEN_TYPE_PUNCTUATION: return "punctuation";
		case TOKEN_TYPE_MID_WORD_PUNCTUATION: return "mid-word punctuation";
		case TOKEN_TYPE_CLAUSE_END_PUNCTUATION:return "clause-ending punctuation";
		case TOKEN_TYPE_PARAGRAPH_BREAK: return "paragraph break";
		case TOKEN_TYPE_WHITESPACE: return "whitespace";
		case TOKEN_TYPE_WORDLIKESEQUENCE: return "word-like token (not a word)";
		case TOKEN_TYPE_FILEPATH: return "filepath";
		case TOKEN_TYPE_EMAIL: return "e-mail";
		case TOKEN_TYPE_NUMBER: return "numeric expression";
		case TOKEN_TYPE_URL: return "URL";
		case TOKEN_TYPE_DATE: return "date expression";
		case TOKEN_TYPE_TIME: return "time expression";
		case TOKEN_TYPE_DATE_AND_TIME: return "date and time expression";
		case TOKEN_TYPE_TEL: return "telephone number";
		case TOKEN_TYPE_CURRENCY: return "currency expression";
		case TOKEN_TYPE_LOWERCASEWORD: return "lowercase word";
		case TOKEN_TYPE_UPPERCASEWORD: return "uppercase word";
		case TOKEN_TYPE_CAPITALIZEDWORD: return "capitalized word";
		case TOKEN_TYPE_ACRONYM: return "acronym";
		case TOKEN_TYPE_ROMAN: return "Roman numeral";
		case TOKEN_TYPE_IDEOGRAPHIC: return "ideographic";
		case TOKEN_TYPE_JAPANESE_HIRAGANA: return "Hiragana";
		case TOKEN_TYPE_HAN: return "Han";
		case TOKEN_TYPE_JAPANESE_KATAKANA: return "Katakana";
		case TOKEN_TYPE_ARABIC: return "Arabic";
		case TOKEN_TYPE_HEBREW: return "Hebrew";
		case TOKEN_TYPE_KOREAN: return "Korean";
		case TOKEN_TYPE_THAI: return "Thai";
		case TOKEN_TYPE_LAO: return "Lao";
		case TOKEN_TYPE_DEVANAGARI: return "Devanagari";
		case TOKEN_TYPE_CJKNUMBER: return "Chinese, Japanese, or Korean numeric expression";
		case TOKEN_TYPE_CJKDATE: return "Chinese, Japanese, or Korean date expression";
		case TOKEN_TYPE_ZH_IDEO_NUMBER: return "Chinese ideographic numeric expression";
		case TOKEN_TYPE_ZH_IDEO_LARGE_NUMBER: return "Chinese ideographic numeric expression (large number)";
		case TOKEN_TYPE_ZH_IDEO_SEQUENCE: return "Chinese ideographic sequence";
		case TOKEN_TYPE_ZH_FRACTION: return "Chinese fractional number";
		case TOKEN_TYPE_ZH_DECADE_YEARS: return "Chinese decadal year expression";
		case TOKEN_TYPE_VERSION: return "LanguageWare version";
		default:
			return "Unknown";
		}		
	}
}
