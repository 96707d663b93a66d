package com.ibm.dltj;

import com.ibm.dltj.gloss.BrPortGrammarFeatureExtractor;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.GrammarGloss;
import com.ibm.dltj.gloss.MidGloss;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides functionality for loading a Unilex dictionary and obtaining a DLT specific
 * Analyzer (decomposer-analyzer) capable of analyzing Brazilian-Portuguese text.
 */
class UniLexAnalyzerBrPort extends UniLexAnalyzerEu {

	static String getCopyright() {
		return "\n\n(C) Copyright Sample Software Group 2003, 2009.\n\n";
	}

	/**
	 * Constructor
	 * @param fileName of the Unilex dictionary file
	 * @throws DLTException when the dictionary cannot be loaded
	 */
	public UniLexAnalyzerBrPort(String fileName) throws DLTException {
		super(fileName);
		// The Portuguese decomposer is the default; open may replace it depending on the
		// decomposition options.
		decomposer = new BrPortBOFADecomposer(this);
	}

	private void open(int decompOptions)
	{
		/* use the generic decomposer when option bit 0x200 is set */
		if ((decompOptions & 0x200) != 0) {
			// Option bit 0x200 swaps in the generic decomposer, so none of the Portuguese
			// validation below runs for that open call.
			decomposer = new BOFADecomposer(this);
		}
	}

	@Override
	public void open(int mode, int options, int decompOptions) throws DLTException {
		super.open(mode, options, decompOptions);
		// This runs after the superclass open, so the decomposer chosen here is the one left in
		// place.
		open(decompOptions);
	}

	@Override
	public void open(Dictionary[] udl, int mode, int options, int decompOptions) throws DLTException {
		super.open(udl, mode, options, decompOptions);
		open(decompOptions);
	}

	/**
	 * Derived from {@link BOFADecomposer} so we can override some specific behavior wrt Portuguese.
	 * We assume that any super-class methods not overridden work for Brazilian Portuguese as well.
	 */
	protected final static class BrPortBOFADecomposer extends BOFADecomposer {

		/** The structure used to compare grammar code bits */
		BrPortGrammarFeatureExtractor extractor = new BrPortGrammarFeatureExtractor();
		/** Character inforamation, used to disambiguate composed words and hyphenated words */
		private final Set<Character> vowels;
		/** Prefixes that will always be hyphenated if explicit on the hyphen */
		private final HashSet<String> prefixesAlwaysHyphen;

		static String getCopyright() {
			return "\n\n(C) Copyright Sample Software Group 2003, 2009.\n\n";
		}

		BrPortBOFADecomposer(UniLexAnalyzerEu o) {
			super(o);

			// Make the list of vowels
			final char[] tmpVowels = { 'a', 'A', 'e', 'E', 'i', 'I', 'o', 'O', 'u', 'U',
								  'Á', 'á', 'Â', 'â', 'Ã', 'ã', 'À', 'à',
								  'É', 'é', 'Ê', 'ê', 'Í', 'í',
								  'Ó', 'ó', 'Ô', 'ô', 'Õ', 'õ',
								  'Ú', 'ú' };
			vowels = new HashSet<Character>(tmpVowels.length);
			int len = tmpVowels.length;
			for (int i = 0; i < len; i++) {
				vowels.add(new Character(tmpVowels[i]));
			}
			String[] lstPrefst = { "ex", "sem", "além", "aquém", "recém", "pós", "pré", "pró", "vice" };
			prefixesAlwaysHyphen = new HashSet<String>(Arrays.asList(lstPrefst));
		}

		/**
		 * Do not output candidate solutions that do not pass this decomposers
		 * validation routine.
		 */
		@Override
		public void store_sequence(int s, int e, Component c, int fcn) {
			// Rejected candidates are not stored, and num_decomp is decremented so the count does
			// not include them.
			if (!checkValid(c)) {
				--num_decomp;
				return;
			}
			super.store_sequence(s, e, c, fcn);
		}

		/**
		 * Wrapper around the check routines. Checks the validity of a candidate solution
		 * by dividing the tests into two classes.
		 *
		 * @param c is the component to test.
		 * @return true if a solution is valid, false otherwise.
		 */
		private boolean checkValid(Component c) {
			// The iterator is read by index throughout, so every check below moves its position;
			// nothing may rely on where it was left.
			CharacterIterator strPtr = owner.decomposer.getSourceText();

			// See how many components we have.
			int real_len = 0;
			for (Component ptr = c; ptr != null;) {
				++real_len;
				ptr = ptr.next;
			}
			// Only chains of 2, 3 or 5 components are considered; any other count is rejected
			// before glosses are inspected.
			if (real_len != 3 && real_len != 2 && real_len != 5)
				return false;

			int wordLen = c.next.end - c.next.start;
			// A hyphenated form is recognised when the character right after the first component
			// is '-' and the middle component is one character long, e.g. "raio-x" splits as raio
			// / - / x with real_len 3.
			if (strPtr.setIndex(c.end) == '-' && wordLen == 1) {
				return checkHyphenWord(c, strPtr, real_len);
			} else {
				return checkNonHyphenWord(c, strPtr, real_len);
			}
		}

		/**
		 * Check for potentially hyphenated words. Should have only 3 or 5 parts here,
		 * either pref-word or word-pron.(x4).
		 *
		 * @param c is the (linked list) values we want to validate.
		 * @param srcTextPtr the source text iterator in use.
		 * @param real_len is how many parts we have in the linked list.
		 */
		private boolean checkHyphenWord(Component c, CharacterIterator srcTextPtr, int real_len) {
			int pos;
			GlossCollection glosses = (GlossCollection) c.element;
			// The do/while(false) runs once; every path leaves through a return inside it.
			do {
				for (Gloss g : (Iterable<Gloss>) glosses) {
					GrammarGloss bgg = null;
					// A MidGloss without a feature gloss is skipped; a plain gloss of type 15 is
					// read as a FeatureSetGloss with no grammar gloss, so bgg stays null and every
					// extractor test counts as passed.
					if (g instanceof MidGloss) {
						FeatureSetGloss fG = ((MidGloss) g).getFeatureGloss();
						if (fG != null) {
							pos = fG.getPOS();
							bgg = (GrammarGloss) ((MidGloss) g).getGrammarGloss();
						} else {
							continue;
						}
					} else if (g.getType() == 15) {
						pos = ((FeatureSetGloss) g).getPOS();
					} else {
						continue;
					}

					// Prefix Case (e.g. Raio-X )
					if (real_len == 3 && (bgg == null || extractor.isPrefix(bgg))) {
						if (checkPrefixHyphenWord(c, srcTextPtr))
							return true;
					}

					// Proper Noun Case
					if (real_len == 3 && pos == 3
							&& (bgg == null || extractor.isProperNoun(bgg))) {
						if (checkProperNoun(c.next.next))
							return true;
					}

					// Verb-hyphen-pronoun (e.g. fala-se, sento-me, hei-de)
					if ((real_len == 3 || real_len == 5) && (pos == 2)) {
						// For a chain of 3 or 5 the pronoun part starts two components after the
						// verb, skipping the hyphen.
						if (checkVerbHyphenPronouns(c.next.next, real_len))
							return true;
					}
				}
				return false;
			} while (false);
		}

		/**
		 * Where the real action to handle the Proclitics plus forms
		 * occurs, deals with hyphens to explicitly divide the words.
		 * Only arrives here when there are the abovementioned conditions are met.
		 *
		 * @param c is the linked list (Component) that represents our candidate hyphened words.
		 * @param real_len is the number of elements in the linked list.
		 */
		private boolean checkVerbHyphenPronouns(Component c, int real_len) {
			int pos;
			GlossCollection glosses = (GlossCollection) c.element;
			do {
				for (Gloss g : (Iterable<Gloss>) glosses) {
					GrammarGloss bgg = null;
					if (g instanceof MidGloss) {
						FeatureSetGloss fG = ((MidGloss) g).getFeatureGloss();
						if (fG != null) {
							pos = fG.getPOS();
							bgg = (GrammarGloss) ((MidGloss) g).getGrammarGloss();
						} else {
							continue;
						}
					} else if (g.getType() == 15) {
						pos = ((FeatureSetGloss) g).getPOS();
					} else {
						continue;
					}

					// Only glosses with POS 1 are examined; a null grammar gloss is accepted
					// without further checks.
					if (pos == 1) {
						// Then look at the stem and see
						// that it can be used in this way
						if (real_len == 3) {
							// Proclitic?
							if (bgg == null || extractor.isFirstPerson(bgg)
									|| extractor.isSecondPerson(bgg)
									|| extractor.isThirdPerson(bgg)) {
								return true;
							}

							if (bgg == null || extractor.isDemonstrative(bgg)) {
								return true;
							}
						} else if (real_len == 5) {
							// PROCLITICS
							if ((bgg == null || extractor.isFirstPerson(bgg)
									|| extractor.isSecondPerson(bgg) || extractor.isThirdPerson(bgg))
									&& checkThirdWord(c.next.next, true)) {
								return true;
							}

							// ENCLITICS
							if ((bgg == null || extractor.isPossessive(bgg) || extractor
									.isReflexive(bgg))
									&& checkThirdWord(c.next.next, false)) {
								return true;
							}
						}
					}
				}
				return false;
			} while (false);
		}

		/**
		 * Handles the next forms of the 3rd word - used in the case of proclitics and enclitics.
		 * Checks to see if a 3rd word is plausible.
		 *
		 * @param c is the component holding the 3rd word.
		 * @param wantVerb is true if we're checking for verb-proclitic, false for
		 *        pronoun-enclitic.
		 */
		private boolean checkThirdWord(Component c, boolean wantVerb) {
			int pos;
			GlossCollection glosses = (GlossCollection) c.element;
			do {
				for (Gloss g : (Iterable<Gloss>) glosses) {
					GrammarGloss bgg = null;
					if (g instanceof MidGloss) {
						FeatureSetGloss fG = ((MidGloss) g).getFeatureGloss();
						if (fG != null) {
							pos = fG.getPOS();
							bgg = (GrammarGloss) ((MidGloss) g).getGrammarGloss();
						} else {
							continue;
						}
					} else if (g.getType() == 15) {
						pos = ((FeatureSetGloss) g).getPOS();
					} else {
						continue;
					}

					if (wantVerb) {
						// In verb mode any gloss with POS 2 is enough; in pronoun mode a POS 1
						// gloss must also carry a person feature or have no grammar gloss.
						if (pos == 2) {
							return true;
						}
					} else {
						if (pos == 1) {
							if (bgg == null || extractor.isFirstPerson(bgg)
									|| extractor.isSecondPerson(bgg)
									|| extractor.isThirdPerson(bgg)) {
								return true;
							}
						}
					}
				}
				return false;
			} while (false);
		}

		/**
		 * Where the real action to handle the Prefix plus forms
		 * occurs, deals with hyphens to explicitly divide the words.
		 * Only arrives here when there are the abovementioned conditions are met.
		 *
		 * @param c is the linked list (Component) that represents our candidate hyphened words.
		 * @param strPtr is the source text iterator.
		 */
		private boolean checkPrefixHyphenWord(Component c, CharacterIterator strPtr) {
			// The comparison uses the last letter of the prefix and the first letter after the
			// hyphen, both lowercased with accents removed, so 'é' and 'e' count as the same
			// vowel.
			char prev = getNormalizedLowercasedLetter((char) strPtr.setIndex(c.end - 1));
			Component second = c.next.next;
			char first = getNormalizedLowercasedLetter((char) strPtr.setIndex(second.start));

			String prefixStr = toLowerCaseStr(strPtr, c.start, c.end);
			// A word starting with h is allowed after the hyphen, except sub-humano.
			if (first == 'h' && (!(prefixStr.equals("sub")) || !((toLowerCaseStr(strPtr, second.start, second.end)).equals("humano")))) {
				return true;
			}

			// Some prefixes like pre- * must always be hyphenated
			if (prefixesAlwaysHyphen.contains(prefixStr)) {
				return true;
			}

			boolean preFix = vowels.contains(prev);
			boolean first2 = vowels.contains(first);

			// When there is a vowel on both sides, "co" is always rejected; otherwise the hyphen
			// is accepted only if the two vowels are equal, e.g. "micro-ondas".
			if (preFix && first2) {
				// Disambiguate a common ambiguous word with a hyphen in it
				if (prefixStr.equals("co")) {
					return false;
				}
				// Same vowel on both sides of the hyphen
				if (prev == first) {
					return true;
				}
				return false;
			}

			if (!preFix) {
				if (!first2) {
					// Same consonant on both sides of the hyphen
					if (prev == first) {
						return true;
					}

					// Allow e.g. sub-reptilian
					if (prefixStr.equals("sub")) {
						if (first == 'r')
							return true;
					}
				}

				// "circum" and "pan" keep the hyphen before a vowel, 'm' or 'n', e.g.
				// "pan-americano".
				if (prefixStr.equals("circum") || prefixStr.equals("pan")) {
					if (first2 || first == 'm' || first == 'n') {
						return true;
					}
				}
				return false;
			}

			return false;
		}

		/**
		 * Checks whether the component can be a proper noun.
		 *
		 * @param c is the linked list (Component) that represents our candidate hyphened words.
		 */
		private boolean checkProperNoun(Component c) {
			int pos;
			GlossCollection glosses = (GlossCollection) c.element;
			do {
				for (Gloss g : (Iterable<Gloss>) glosses) {
					GrammarGloss bgg = null;
					if (g instanceof MidGloss) {
						FeatureSetGloss fG = ((MidGloss) g).getFeatureGloss();
						if (fG != null) {
							pos = fG.getPOS();
							bgg = (GrammarGloss) ((MidGloss) g).getGrammarGloss();
						} else {
							continue;
						}
					} else if (g.getType() == 15) {
						pos = ((FeatureSetGloss) g).getPOS();
					} else {
						continue;
					}

					if (pos == 3) {
						// Then look at the stem and see
						// that it can be used in this way
						if (bgg == null || extractor.isProperNoun(bgg)) {
							return true;
						}
					}
				}
				return false;
			} while (false);
		}

		/**
		 * Handle the case where indeterminate number of words could occur
		 * at nodes as part of a composition Derivational prefixes classes will
		 * fall into this category, along with special rules for special string
		 * case (prefixes and two-word compounds doing two things in one swoop).
		 *
		 * @param c is the Component representing the linked list
		 * @param strPtr is the iterator being used to hold the text
		 * @param arrayIndx is the number of components in the linked list.
		 */
		private boolean checkNonHyphenWord(Component c, CharacterIterator strPtr, int arrayIndx) {
			GrammarGloss bgg;
			GlossCollection glosses = (GlossCollection) c.element;
			do {
				for (Gloss g : (Iterable<Gloss>) glosses) {
					bgg = null;
					if (g instanceof MidGloss) {
						if (((MidGloss) g).getFeatureGloss() != null) {
							bgg = (GrammarGloss) ((MidGloss) g).getGrammarGloss();
						} else {
							continue;
						}
					} else if (g.getType() != 15) {
						continue;
					}

					if ((bgg == null || extractor.isPrefix(bgg))
							&& checkPrefixPlusWord(c, strPtr, arrayIndx))
						return true;
				}
				return false;
			} while (false);
		}

		/**
		 * Handle the case where 2 hyphenated words can occur at this node. This
		 * word could be a prefix and a root-derivational-suffix, or it could be
		 * two words that are adjacent but are in one swoop. Therefore it needs
		 * to do 2 things (e.g. anti-hero-prefix, hyphen-where-it-is-not
		 * supposed-to-be).
		 *
		 * @param c is the Component representing the linked list
		 * @param strPtr is the iterator being used to hold the text
		 * @param arrayIndx is the number of components in the linked list.
		 */
		private boolean checkPrefixPlusWord(Component c, CharacterIterator strPtr, int arrayIndx) {
			// Explicitly disallow some things
			String prefixStr = toLowerCaseStr(strPtr, c.start, c.end);
			// Prefixes that always take a hyphen cannot stand joined to a word without one.
			if (prefixesAlwaysHyphen.contains(prefixStr)) {
				return false;
			}

			// Look at the next 2 characters, and see if they form a vowel +
			// consonant.
			char prev = getNormalizedLowercasedLetter((char) strPtr.setIndex(c.end - 1));
			Component cTmp;
			// With two components the word follows the prefix directly; with three or more it
			// begins at the third component.
			if (arrayIndx == 2) {
				cTmp = c.next;
			} else {
				cTmp = c.next.next;
			}
			char first = getNormalizedLowercasedLetter((char) strPtr.setIndex(cTmp.start));
			// A word starting with 'h' after a prefix with no hyphen is rejected, which mirrors
			// the acceptance in the hyphenated check.
			if (first == 'h') {
				return false;
			}

			boolean preFix = vowels.contains(prev);
			boolean first2 = vowels.contains(first);

			if (preFix) {
				// Allow stuff like re-evaluate
				if (first2 && arrayIndx == 2) {
					// Leave out obvious prefixes
					if (prefixStr.equals("co"))
						return true;

					// With two components, vowel + vowel joins only when the vowels differ or the
					// prefix is "co"; equal vowels need a hyphen.
					if (prev != first) // Different vowels on both sides
					{
						return true;
					}
				} else {
					// Allow e.g. hiper-respectable, but not hiper-respeitável,
					//   we don't know hiper-, so we have no data, so we must
					//   assume a possible derivational for now
					// Leave out retro-spect?
					if (first == 'r' || first == 's') {
						// With three components the middle one must be a single letter that
						// doubles the first letter of the word, e.g. "rr" or "ss" between a
						// vowel-final prefix and the word.
						if (arrayIndx == 3) {
							Component cNew = c.next;
							char second = getNormalizedLowercasedLetter((char) strPtr.setIndex(cNew.start));
							if (cNew.end - cNew.start == 1) {
								if ((first == 'r' && second == 'r') ||
										(first == 's' && second == 's')) {
									// E.g. supersteady, transsection
									return true;
								}
							}
						}
					} else if (arrayIndx == 2) {
						return true;
					}
				}
			} else {
				if (arrayIndx == 2) {
					// Too many to list
					if (first2) {
						// A consonant-final prefix followed by a vowel may join unless it is
						// "circum" or "pan", which need a hyphen there.
						if (!prefixStr.equals("circum") && !prefixStr.equals("pan")) {
							return true;
						}
					} else {
						// sub followed by r is disallowed
						if (prev != first) {
							if (prefixStr.equals("sub") && first == 'r')
								return false;

							// circum or pan followed by m or n must
							// be hyphenated
							if (!(prefixStr.equals("circum") || prefixStr.equals("pan")) || !(first == 'm' || first == 'n'))
								return true;
						}
					}
				}
			}
			return false;
		}

		/**
		 * Normalize vowels if given an accented Portuguese one, lower case for non
		 * vowels.
		 */
		private char getNormalizedLowercasedLetter(char c) {
			// Only lowercase accented vowels are listed, so the lowercase conversion has to come
			// first.
			c = Character.toLowerCase(c);
			switch (c) {
			case 'á':
			case 'â':
			case 'ã':
			case 'à':
				c = 'a';
				break;
			case 'é':
			case 'ê':
				c = 'e';
				break;
			case 'í':
				c = 'i';
				break;
			case 'ó':
			case 'ô':
			case 'õ':
				c = 'o';
				break;
			case 'ú':
				c = 'u';
				break;
			}
			return c;
		}

		/**
		 * Sink the interactions with the iterator into a single function.
		 */
		private String toLowerCaseStr(CharacterIterator strPtr, int start, int e) {
			// At least one character is always read, even when e is not greater than start; for
			// len 3 the result is the start character plus two calls to next().
			int len = e - start;
			StringBuffer prefixBuf = new StringBuffer();
			prefixBuf.append(strPtr.setIndex(start));
			for (int i = 0; i < len - 1; i++) {
				prefixBuf.append(strPtr.next());
			}
			return prefixBuf.toString().toLowerCase();
		}
	}
}
