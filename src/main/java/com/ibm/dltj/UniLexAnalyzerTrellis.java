/*
 * Segments text into tokens by building a lattice (trellis) of candidate spans and emitting its
 * best path. doProcessText walks the text one start position at a time. Dictionary matches from
 * the subclass's rawLookup become trellis edges, and so does the span chosen by the break rules.
 * When the break rules return class 1 at a position no trellis edge spans across, the pending
 * trellis is flushed through doProcessTrellis and that token is inserted directly.
 * doProcessTrellis hands each best-path edge to processGloss or processGlossCollection, which may
 * open decomposition groups for normalized or hyphenated words.
 */
package com.ibm.dltj;

import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.JaGramSetGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.gloss.ZhCposGloss;
import com.ibm.dltj.gloss.ZhFreqGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.trellis.EdgeListElement;
import com.ibm.dltj.trellis.Trellis;
import com.ibm.dltj.util.factory.ObjectFactory;
import com.ibm.dltj.util.factory.WeakRefCachedObjectFactory;

import java.lang.reflect.InvocationTargetException;
import java.text.CharacterIterator;
import java.util.ArrayList;

abstract class UniLexAnalyzerTrellis extends UniLexAnalyzer {

	static String getCopyright() {
		return "\n\n(C) Copyright Acme Widgets Inc. 2003, 2009.\n\n";
	}

	/***************************************************************************
	 * trellis
	 **************************************************************************/

	protected Trellis trellis;

	/**
	 * Supplied by the subclass and used only in processGloss to compute a normalized lemma for
	 * token-class spans.
	 */
	private final HanNormalizer normalizer;

	/***************************************************************************
	 * Constructors/Infrastructure
	 **************************************************************************/

	protected UniLexAnalyzerTrellis(String language, String variant, HanNormalizer normalizer)
			throws DLTException {
		super(language, variant);
		this.normalizer = normalizer;
		// Every trellis-based analyzer sets bit 1 of decompFlags on top of whatever the superclass
		// set.
		decompFlags |= 1;
	}

	/***************************************************************************
	 * open methods
	 **************************************************************************/

	@Override
	public void open(int charOffset, int byteOffset, int offsetBase)
			throws DLTException {
		// Opens against all dictionaries of the morpho-syntax data.
		open(morphoSyntax.dictionaries, charOffset, byteOffset, offsetBase);
	}

	@Override
	public void close() throws DLTException {
		// Besides the superclass cleanup, this drops any pending trellis edges and the one-gloss
		// collections built by gFactory.
		super.close();
		if (trellis != null)
			trellis.clear();
		gFactory.clear();
	}

	/***************************************************************************
	 * dictionaryLookUp methods
	 **************************************************************************/

	protected GlossCollection dictLookup(CharacterIterator ci, final int start,
			final int end, final int option) throws DLTException {
		// Collects glosses from every dictionary whose match ends exactly at end, starting each
		// lookup at start; matches ending elsewhere are ignored. The result is null when nothing
		// ends at end, and the caller's iterator position is restored in the finally block even on
		// failure.
		morphoSyntax.matches.clear();
		final int curidx = ci.getIndex();
		try {
			GlossCollection glc = null;
			for (final Dictionary dict : morphoSyntax.dictionaries) {
				ci.setIndex(start);
				if (rawLookup(ci, dict.fsa, morphoSyntax.matches) <= 0)
					continue;
				for (int i = 0; i < morphoSyntax.matches.mpos; i++) {
					final int index = morphoSyntax.matches.index[i];
					final GlossCollection glos = morphoSyntax.matches.gloss[i];
					if (index != end)
						continue;
					// option 1 returns the first matching entry only
					if (option == 1)
						return glos;
					if (glc == null) {
						glc = new GlossCollection();
					}
					// Other options merge the glosses of all dictionaries into one new collection.
					glc.addAll(glos);
				}
			}
			return glc;
		} finally {
			ci.setIndex(curidx);
		}
	}

	private boolean doDictLookup() {
		// Fills the shared matches buffer from the current position, which doProcessText has set
		// to the start index. The index is restored after each dictionary so the next one reads
		// from the same place. With cmPolicy 1 the first dictionary that yields a match ends the
		// search; otherwise matches from all dictionaries pile up in the buffer.
		morphoSyntax.matches.clear();
		final int curidx = characterIterator.getIndex();
		for (final Dictionary dict : morphoSyntax.dictionaries) {
			final int count = rawLookup(characterIterator, dict.fsa,
					morphoSyntax.matches);
			characterIterator.setIndex(curidx);
			if (count > 0 && morphoSyntax.cmPolicy == 1)
				break;
		}
		if (morphoSyntax.matches.mpos == 0)
			return false;
		return true;
	}

	protected abstract int rawLookup(CharacterIterator ci, MultiNet nets,
			MatchBuffer matches);

	private void addDictEntry(final int beginIndex) {
		// The trellis is anchored at the first start index that contributes an edge after it was
		// last cleared.
		if (trellis.isEmpty()) {
			trellis.init(beginIndex);
		}
		// Each match becomes an edge from beginIndex to its end index, so one start position can
		// add several overlapping edges.
		for (int i = 0; i < morphoSyntax.matches.mpos; i++) {
			final int index = morphoSyntax.matches.index[i];
			final GlossCollection glos = morphoSyntax.matches.gloss[i];
			trellis.addElement(beginIndex, index, glos);
		}
	}

	private void addRegExpEntry(final int beginIndex, final int curidx) {
		if (trellis.isEmpty()) {
			trellis.init(beginIndex);
		}
		// The break-rule span is also added as an edge, so it competes with dictionary edges on
		// the best path.
		final GlossCollection glc = morphoSyntax.getBreakRulesCollection();
		trellis.addElement(beginIndex, curidx, glc);
	}

	@Override
	protected ParsingStream doProcessText(CharacterIterator ci) throws DLTException {
		try {
			int startidx, curidx;
			startidx = characterIterator.getBeginIndex();
			while (startidx < characterIterator.getEndIndex()) {
				characterIterator.setIndex(startidx); // set to start position
				if (doDictLookup()) {
					addDictEntry(startidx);
				}
				characterIterator.setIndex(startidx); // set to start position
				// The break rules are evaluated from the same start and leave the iterator at the
				// end of their match, read back as curidx.
				TokenClassGloss bestMatch = morphoSyntax.evaluateBreakRules(characterIterator);
				curidx = characterIterator.getIndex();
				// The pending trellis is emitted before the rule token so tokens stay in text
				// order, then scanning jumps past the token.
				if (bestMatch.is(1)
						&& !trellis.isAmbiguous(startidx)) {
					doProcessTrellis();
					insertTokenClassGloss(startidx, curidx, bestMatch);
					startidx = curidx;
					continue;
				}
				addRegExpEntry(startidx, curidx);
				// Otherwise the next start comes from stepForward, so dictionary words beginning
				// inside the rule span can still be found.
				startidx = stepForward(startidx, curidx, bestMatch);
			}
			// Edges still pending at the end of the text are emitted here.
			if (!trellis.isEmpty()) {
				doProcessTrellis();
			}
			return m_pLPS;
		} finally {
			// Clearing in finally keeps a failed run from leaving edges for the next text.
			if (!trellis.isEmpty()) {
				trellis.clear();
			}
		}
	}

	/**
	 * A rule that consumed nothing (left >= right) advances by one character, and so does class
	 * 301. Class 304 advances by one only when the decomposition hint is set, and every other
	 * class jumps to right. For example, with left 5 and right 9, class 304 gives 6 when hints bit
	 * 1 is set and 9 when it is not.
	 */
	private int stepForward(final int left, final int right, final TokenClassGloss bestMatch) {
		int next = left + 1;
		if (left >= right)
			return next;
		switch (bestMatch.getBestClass()) {
		case 301:
			return next;
		case 304:
			if (hasDecompositionFlag()) {
				return next;
			}
			return right;
		default:
			return right;
		}
	}

	protected final void doProcessTrellis() throws DLTException {
		if (trellis.isEmpty())
			return;
		try {
			// process returns the best path as a linked list of edges, or null when there is none.
			final EdgeListElement elements = trellis.process();
			if (elements == null) {
				final int begin = trellis.getStartIndex();
				final int end = trellis.getEndIndex();
				// The whole trellis range then becomes a single unknown token with class 0; an
				// empty range inserts nothing.
				if (begin < end) {
					// Even winner has no valid path(edge). Just insert it as unknown token
					insertUnknown(begin, end, 0);
				}
				return;
			}
			// Insert each best path word in the trellis
			for (EdgeListElement ele = elements; ele != null; ele = ele.getNext()) {
				final int beginIndex = ele.getStartIndex();
				final int curidx = ele.getEndIndex();
				Object gloss = ele.getGloss();
				// Zero-length edges cover no text and are skipped.
				if (beginIndex != curidx) {
					if (gloss instanceof Gloss) {
						// Since most of the time we have Gloss data, we test for this first
						if (gloss instanceof TokenClassGloss) {
							processGloss(beginIndex, curidx, (TokenClassGloss) gloss, ele.getPayload());
						} else {
							processGloss(beginIndex, curidx, (Gloss) gloss);
						}
					} else if (gloss instanceof GlossCollection) {
						processGlossCollection(beginIndex, curidx, (GlossCollection) gloss);
					} else {
						assert false;
					}

				}
			}
		} finally {
			// The trellis is cleared even if a gloss handler throws, so the next segment starts
			// from an empty trellis.
			if (!trellis.isEmpty()) {
				trellis.clear();
			}
		}
	}

	protected abstract void processGloss(int beginIndex, int curidx,
			Gloss gloss) throws DLTException;

	/**
	 * If the token's trellis payload yields a normalized form, this emits a decomposition group of
	 * two alternatives, the token itself and a lemma gloss holding that form, so cnt ends at 2.
	 * Otherwise, unless hints bit 2 is set, a hyphenated compound of class 201 to 203 is split
	 * into pieces and hyphens inside a group of type 4. Any other token is inserted as is.
	 */
	protected void processGloss(int beginIndex, int curidx,
			TokenClassGloss gloss, Object payload) throws DLTException {
		final String normalizedForm = gloss.getTrellisPayload().normalizeWithPrefix(
				this.normalizer, this.characterIterator, beginIndex, curidx);
		if (normalizedForm != null) {
			int cnt = 0;
			startDecompGroup(beginIndex, curidx);
			fork();
			insertTokenClassGloss(beginIndex, curidx, gloss, payload);
			cnt++;
			addToFork();
			MidGloss midgloss = new MidGloss(new Gloss[] { new LemmaGloss(normalizedForm) });
			insertDecompElement(beginIndex, curidx, new GlossCollection(new GlossListElement(midgloss, null)));
			cnt++;
			closeDecompGroup(cnt);
		} else if (!hasDecompHyphenOffFlag() && isHyphenWord(beginIndex, curidx, gloss)) {
			m_pLPS.startGroup(beginIndex, curidx, 4);
			hyphenDecomposer.decompose(characterIterator, beginIndex, curidx);
			m_pLPS.closeGroup(1);
		} else {
			insertTokenClassGloss(beginIndex, curidx, gloss, payload);
		}
	}

	/**
	 * The payload is dropped and the superclass insertion is used.
	 */
	protected void insertTokenClassGloss(int beginIndex, int curidx,
			TokenClassGloss gloss, Object payload) {
		super.insertTokenClassGloss(beginIndex, curidx, gloss);
	}

	protected abstract void processGlossCollection(int beginIndex, int curidx,
			GlossCollection gloss) throws DLTException;

	/**
	 * Each piece of a split word is inserted as a parsed word from all dictionary glosses ending
	 * exactly at curidx. If none exists, it is inserted as an unknown word whose class comes from
	 * the break rules over the range, or 0 when they give no result.
	 */
	protected void insertDecompElement(int beginIndex, int curidx)
			throws DLTException {
		final GlossCollection matched = dictLookup(characterIterator, beginIndex, curidx, 0);
		if (matched == null || matched.isEmpty()) {
			final TokenClassGloss bestMatch = morphoSyntax.evaluateBreakRules(characterIterator, beginIndex, curidx);
			insertUnknownWord(beginIndex, curidx, (bestMatch == null ? 0 : bestMatch.getBestClass()));
		} else {
			insertParsedGloss(beginIndex, curidx, matched);
		}
	}

	/**
	 * A single collection is returned as is rather than copied, so the caller shares it; two or
	 * more are merged into a new collection in array order.
	 */
	protected static GlossCollection concatGlossCollection(GlossCollection[] glcs) {
		if (glcs.length == 1)
			return glcs[0];
		final GlossCollection glc = new GlossCollection();
		for (final GlossCollection ele : glcs) {
			glc.addAll(ele);
		}
		return glc;
	}

	/***************************************************************************
	 * Utility methods
	 **************************************************************************/

	protected final boolean hasDwbreakFlag() {
		return ((flagSpec & 1) != 0);
	}

	protected final boolean hasDecompositionFlag() {
		// Bit 1 of hints turns on decomposition (read by stepForward and subclasses); bit 2 turns
		// off hyphen splitting in processGloss.
		return ((hints & 1) != 0);
	}

	protected final boolean hasDecompHyphenOffFlag() {
		return ((hints & 2) != 0);
	}

	/***************************************************************************
	 * UniLexAnalyzer methods
	 **************************************************************************/

	private static final char SEPARATOR_HYPHEN = '-';

	/**
	 * Splits a span at '-' characters: each piece is looked up and inserted through
	 * insertDecompElement, and each hyphen is inserted as punctuation with class 65535.
	 */
	private final SimpleDecomposer hyphenDecomposer = new SimpleDecomposer(SEPARATOR_HYPHEN) {
		@Override
		protected void processElement(int beginIndex, int curidx)
				throws DLTException {
			insertDecompElement(beginIndex, curidx);
		}

		@Override
		protected void processBreak(int beginIndex, int curidx)
				throws DLTException {
			insertPunctuation(beginIndex, curidx, 65535);
		}
	};

	protected boolean isHyphenWord(int begin, int end, TokenClassGloss gloss) {
		// Only token classes 201, 202 and 203 are checked for hyphen compounds, and the decomposer
		// then decides from the span's text.
		switch (gloss.getBestClass()) {
		case 201:
		case 202:
		case 203:
			return hyphenDecomposer.isCompoundWord(characterIterator, begin, end);
		default:
			return false;
		}
	}

	/***************************************************************************
	 * Annotation processor
	 **************************************************************************/

	protected static final class AnnotationGlossProcessor {
		/**
		 * Scratch lists cleared and refilled on each call rather than allocated per call.
		 */
		private final ArrayList<String> types;
		private final ArrayList<Gloss> list;

		{
			types = new ArrayList<String>();
			list = new ArrayList<Gloss>();
		}

		/**
		 * Appends annotation glosses from the other collections of the same span to glc itself and
		 * returns it. Glosses that are not Annotate are dropped. A MidGloss is dropped when its
		 * type cannot be read or equals the type of glc's first gloss; otherwise a filtered copy
		 * is added. Only that first type is ever recorded, so two MidGlosses sharing some other
		 * type are both added.
		 */
		public GlossCollection process(GlossCollection glc, GlossCollection[] array) {
			types.clear();
			Gloss g = glc.first.gloss; // Will be never null
			types.add(type(g));
			for (GlossCollection glo : array) {
				for (GlossListElement ele = glo.first; ele != null; ele = ele.next) {
					g = ele.gloss;
					if (!(g instanceof Annotate))
						continue;
					if (g instanceof MidGloss) {
						String type = type(g);
						if (type == null)
							continue;
						if (types.contains(type))
							continue;
						g = edit((MidGloss) g);
					}
					glc.add(g);
				}
			}
			return glc;
		}

		/**
		 * Builds a new MidGloss of the same runtime class through its no-argument constructor and
		 * gives it the filtered element array; if that class cannot be instantiated, the original
		 * is returned unfiltered.
		 */
		private MidGloss edit(final MidGloss midGloss) {
			MidGloss ret;
			try {
				ret = midGloss.getClass().newInstance();
			} catch (IllegalAccessException e) {
				return midGloss;
			} catch (InstantiationException e) {
				return midGloss;
			}
			ret.element = filter(midGloss.element);
			return ret;
		}

		/**
		 * Drops JaMorphGloss, JaGramSetGloss, ZhCposGloss, ZhFreqGloss and FeatureSetGloss
		 * elements into a new array that keeps the rest in order; a null array stays null.
		 */
		private Gloss[] filter(final Gloss[] element) {
			if (element == null)
				return element;
			this.list.clear();
			this.list.ensureCapacity(element.length);
			for (Gloss ele : element) {
				if (ele instanceof JaMorphGloss || ele instanceof JaGramSetGloss || ele instanceof ZhCposGloss
						|| ele instanceof ZhFreqGloss || ele instanceof FeatureSetGloss)
					continue;
				list.add(ele);
			}
			return list.toArray(new Gloss[list.size()]);
		}

		/**
		 * Calls a public no-argument getUimaType method by reflection; a gloss class without it,
		 * or one whose call fails, gives null.
		 */
		private static String type(final Gloss g) {
			try {
				return (String) g.getClass().getMethod("getUimaType").invoke(g);
			} catch (SecurityException e) {
				return null;
			} catch (NoSuchMethodException e) {
				return null;
			} catch (IllegalArgumentException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			} catch (InvocationTargetException e) {
				return null;
			}
		}
	}

	/***************************************************************************
	 * gloss creation factory
	 **************************************************************************/

	protected final ObjectFactory<Gloss, GlossCollection> gFactory = new WeakRefCachedObjectFactory<Gloss, GlossCollection>() {

		// Each gloss key maps to a one-element collection holding it, letting a lone gloss be
		// handled as a collection; close clears the factory.
		@Override
		protected GlossCollection create(Gloss key) {
			return new GlossCollection(new GlossListElement(key, null));
		}

	};

	/**
	 * Used by subclasses to merge annotations from overlapping glosses on the same span.
	 */
	protected final AnnotationGlossProcessor annotationGlossProcessor = new AnnotationGlossProcessor();

}
