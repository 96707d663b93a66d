/*
 * Enumerates the kinds of payload attached to trellis entries. Each kind maps to a reserved-word
 * string, and several number and date kinds share the same one. toAlternative returns the reserved
 * word unless a constant overrides it, and only PROPER_NOUN does. normalizeWithPrefix returns null
 * by default; the number and date kinds delegate to HanNormalizer instead.
 */
package com.ibm.dltj.trellis;

import com.ibm.dltj.HanNormalizer;

import java.text.CharacterIterator;

/**
 * The payload elements found in a trellis.
 */
public enum TrellisPayload {
	
	UNKNOWN {
		@Override
		public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHIGO__";
		}
	},
	NUMBER {
		@Override
		public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
		}
	
		@Override
		public String normalizeWithPrefix(HanNormalizer hanNormalizer, CharacterIterator wordIterator, int from, int span) {
			// The normalizer's result is returned as is, without the "date!" prefix the date kinds
			// add.
			return hanNormalizer.normalizeNumber(wordIterator, from, span);
		}
	},
	/*
	 * Payload for a date expressed in half-width numbers.
	 */
	ALNUM_DATE {
		@Override
		public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
		}
	
		@Override
		public String normalizeWithPrefix(HanNormalizer hanNormalizer, CharacterIterator wordIterator, int from, int span) {
			String normalizedNumber = hanNormalizer.normalizeAlnumDate(wordIterator, from, span);
			// A null from the normalizer passes through as null instead of being prefixed, so
			// callers can tell that normalization failed.
			return (normalizedNumber != null) ? "date!" + normalizedNumber : null;
		}
	},
	/*
	 * Payload for a date expressed in kanji.
	 */
	HAN_DATE {
		@Override
		public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
		}
	
		@Override
		public String normalizeWithPrefix(HanNormalizer hanNormalizer, CharacterIterator wordIterator, int from, int span) {
			String normalizedNumber = hanNormalizer.normalizeHanDate(wordIterator, from, span);
			return (normalizedNumber != null) ? "date!" + normalizedNumber : null;
		}
	},
	NUMBER_NON_NORM {
		@Override
		public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_NUMERAL__";
		}
	},
	UNKNOWN_PROPER_NOUN {
		@Override
		public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHI_KOYUU_MEISHI__";
		}
	},
	/*
	 * The reserved word is the unknown-word symbol;
	 * the alternative is the unknown proper noun symbol.
	 */
	PROPER_NOUN {
		@Override
		public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHIGO__";
		}
	
		@Override
		public String toAlternative() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_MICHI_KOYUU_MEISHI__";
		}
	},
	PADDING {
		@Override
		public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_7_JAPANESE_PADDING__";
		}
	},
	LAST_EPSILON {
		@Override
		public String toReservedWord() {
			return "__IBM_LANGUAGEWARE_5_JAPANESE_LAST_EPSILON__";
		}
	}
	;
	
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
	}
	
	public abstract String toReservedWord();
	
	public String toAlternative() {
		return toReservedWord();
	}
	
	/**
	 * Kinds that do not override this return null, which means no normalized form is offered.
	 */
	public String normalizeWithPrefix(
			HanNormalizer hanNormalizer,
			CharacterIterator wordIterator,
			int from,
			int span) {
		return null;
	}
	
}
