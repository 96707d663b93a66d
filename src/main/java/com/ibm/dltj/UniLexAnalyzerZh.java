/*
 * Chinese segmenter built on the trellis analyzer: dictionary lookup skips whitespace inside
 * words, and the trellis picks its best path by weights taken from frequency glosses. Each emitted
 * span is handled in one of three ways: as a token-class span; split into parts, when
 * decomposition is on, the span is longer than two positions and it carries a decomposition gloss;
 * or inserted as a parsed word with annotations merged from other glosses on the same span.
 * Splitting goes through ChineseDecomposer, which turns stored pairs of character counts into
 * index ranges and inserts each range through processDecompElement.
 */
package com.ibm.dltj;

import com.ibm.dltj.fst.MatchBuffer;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.gloss.ZhDecompGloss;
import com.ibm.dltj.gloss.ZhFreqGloss;
import com.ibm.dltj.gloss.ZhMorphGloss;
import com.ibm.dltj.trellis.GlossFilter;
import com.ibm.dltj.trellis.WeightTrellis;

import java.text.CharacterIterator;

final class UniLexAnalyzerZh extends UniLexAnalyzerTrellis {

	/**
	 * Weight given to a trellis element whose gloss carries no frequency.
	 */
	private static final int UNKNOWN_FREQUENCY = 70000;

	static String getCopyright() {
		return "\n\n(C) Copyright Acme Widgets Inc. 2003, 2009.\n\n";
	}

	/***************************************************************************
	 * Constructors
	 **************************************************************************/

	public UniLexAnalyzerZh(String language) throws DLTException {
		this(language, language);
	}

	public UniLexAnalyzerZh(String language, String tokenizer)
			throws DLTException {
		super(language, tokenizer, new HanNormalizer(new HanNumeralCharacterClassifierZh()));
		// The trellis is created once per analyzer and reused across texts; the base class only
		// clears it.
		trellis = new WeightTrellisImpl();
	}

	/***************************************************************************
	 * Dict Methods
	 **************************************************************************/

	@Override
	protected int rawLookup(CharacterIterator ci, MultiNet nets,
			MatchBuffer matches) {
		// Whitespace is skipped while matching, so a dictionary word can span spaces; the
		// decomposer therefore counts only non-whitespace characters.
		return nets.whitespaceIgnoringTraverse(ci, matches);
	}

	@Override
	protected void processGloss(int beginIndex, int curidx, Gloss gloss)
			throws DLTException {
		// A single gloss is wrapped through the factory so both gloss shapes share one code path.
		processGlossCollection(beginIndex, curidx, gFactory.getInstance(gloss));
	}

	@Override
	protected void processGlossCollection(int beginIndex, int curidx,
			GlossCollection glc) throws DLTException {
		if (glc.first.gloss instanceof TokenClassGloss) {
			processGloss(beginIndex, curidx, (TokenClassGloss) glc.first.gloss, null);
		} else if (hasDecompositionFlag()) {
			if (isCompoundWord(beginIndex, curidx)) {
				decomposeWord(beginIndex, curidx, glc);
			} else {
				insertParsedGloss(beginIndex, curidx, collectGlossCollection(beginIndex, curidx, glc));
			}
		} else {
			insertParsedGloss(beginIndex, curidx, collectGlossCollection(beginIndex, curidx, glc));
		}
	}

	private GlossCollection collectGlossCollection(final int beginIndex, final int curidx,
			final GlossCollection glc) {
		// When the trellis holds more than one collection for this exact span, annotations from
		// them are merged into glc in place; otherwise glc is returned unchanged.
		final GlossCollection[] elements = trellis.getElement(beginIndex, curidx);
		if (elements.length <= 1)
			return glc;
		return annotationGlossProcessor.process(glc, elements);
	}

	private static boolean isCompoundWord(final int beginIndex, final int curidx) {
		return (curidx - beginIndex) > 2;
	}

	private void decomposeWord(int beginIndex, int curidx, GlossCollection glc) {
		// Falls back to a plain insertion unless the collection has a MidGloss holding a
		// ZhDecompGloss. Otherwise it emits a group of two alternatives, the whole word and its
		// parts, so cnt ends at 2.
		final MidGloss midgloss = (MidGloss) glc.getGloss(MidGloss.class);
		if (midgloss == null) {
			insertParsedGloss(beginIndex, curidx, glc);
			return;
		}
		final ZhDecompGloss gloss = (ZhDecompGloss) midgloss.getGloss(ZhDecompGloss.class);
		if (gloss == null) {
			insertParsedGloss(beginIndex, curidx, glc);
			return;
		}
		assert gloss.value.length % 2 == 0;
		int cnt = 0;
		startDecompGroup(beginIndex, curidx);
		fork();
		insertDecompElement(beginIndex, curidx, glc);
		cnt++;
		addToFork();
		// value holds start/end pairs counted in non-whitespace characters from beginIndex.
		decomposer.decompose(characterIterator, beginIndex, curidx, gloss.value);
		cnt++;
		closeDecompGroup(cnt);
	}

	protected void processDecompElement(final int beginIndex, final int endIndex) {
		// A part with no trellis entry becomes an unknown word classed by the break rules, or 0 if
		// they give none. A part whose only entry is a token-class gloss becomes an unknown word
		// of that class, and any other part gets its first collection inserted.
		final GlossCollection[] in = trellis.getElement(beginIndex, endIndex);
		if (in.length == 0) {
			// No word gloss, insert as an unknown word
			final TokenClassGloss bestMatch = morphoSyntax.evaluateBreakRules(characterIterator, beginIndex, endIndex);
			insertUnknownWord(beginIndex, endIndex, (bestMatch == null ? 0 : bestMatch.getBestClass()));
		} else if (in.length == 1
				&& in[0].first.gloss instanceof TokenClassGloss) {
			insertUnknownWord(beginIndex, endIndex, ((TokenClassGloss) in[0].first.gloss).getBestClass());
		} else {
			insertParsedGloss(beginIndex, endIndex, in[0]);
		}
	}

	private final ChineseDecomposer decomposer = new ChineseDecomposer();

	protected final class ChineseDecomposer {

		private CharacterIterator ci;
		private int beginIndex;
		private int curidx;

		/**
		 * Makes a leading range up to the first start if that count is above 0, one range per
		 * pair, and a trailing range if the last pair ends before end. For example, with begin 10,
		 * end 14, no whitespace and matches {1, 3}: prefix [10,11), pair [forward(1)=11,
		 * backward(3)=13), tail [13,14). The iterator index is restored in finally.
		 */
		public void decompose(final CharacterIterator ci, final int begin, final int end,
				final byte[] matches) {
			this.ci = ci;
			this.beginIndex = begin;
			this.curidx = end;
			final int i = this.ci.getIndex();
			try {
				int p, q;
				int r, s;
				p = q = this.beginIndex;
				if (0 < matches[0]) {
					r = this.beginIndex;
					q = backward(matches[0]);
					processDecompElement(r, q);
				}
				for (int j = 0; j < matches.length; j += 2) {
					r = forward(matches[j]);
					s = matches[j + 1];
					q = backward(s);
					p = r;
					processDecompElement(p, q);
				}
				if (q < this.curidx) {
					p = forward(matches[matches.length - 1]);
					q = this.curidx;
					processDecompElement(p, q);
				}
			} finally {
				this.ci.setIndex(i);
			}
		}

		/**
		 * Index of the first non-whitespace character after skipping n of them, or curidx when
		 * fewer remain; forward(0) is the first non-whitespace index.
		 */
		private int forward(final int n) {
			int i, r;
			r = 0;
			for (i = this.beginIndex; i < curidx; i++) {
				if (Character.isWhitespace(ci.setIndex(i)))
					continue;
				r++;
				if (r > n)
					return i;
			}
			return curidx;
		}

		/**
		 * Index just past the n-th non-whitespace character, or curidx when there are fewer; n of
		 * 0 and n of 1 both give the index after the first one.
		 */
		private int backward(final int n) {
			int i, r;
			r = 0;
			for (i = this.beginIndex; i < curidx; i++) {
				if (Character.isWhitespace(ci.setIndex(i)))
					continue;
				r++;
				if (r >= n)
					return i + 1;
			}
			return curidx;
		}
	};

	/***************************************************************************
	 * Weight trellis
	 **************************************************************************/

	protected static final class WeightTrellisImpl extends WeightTrellis {

		protected WeightTrellisImpl(GlossFilter filter) {
			super(filter);
		}

		protected WeightTrellisImpl() {
			super();
		}

		@Override
		protected void extract() throws DLTException {
			// Each non-null element is weighted by the ZhFreqGloss frequency of its leading
			// MidGloss, else its ZhMorphGloss frequency, else UNKNOWN_FREQUENCY.
			for (int i = elementList.head(); i < elementList.tail(); i++) {
				final GlossCollection ele = elementList.gloss(i);
				if (ele == null)
					continue;
				int weight = UNKNOWN_FREQUENCY;
				final Gloss gloss = ele.first.gloss;
				if (gloss instanceof MidGloss) {
					final MidGloss midgloss = (MidGloss) gloss;
					ZhFreqGloss g;
					if ((g = (ZhFreqGloss) midgloss.getGloss(ZhFreqGloss.class)) != null) {
						weight = g.getFreq();
					} else {
						ZhMorphGloss m;
						if ((m = (ZhMorphGloss) midgloss.getGloss(ZhMorphGloss.class)) != null) {
							weight = m.getFreq();
						}
					}
				}
				assign(i, ele, weight);
			}
		}

		private void assign(int from, GlossCollection glc, int weight) {
			// Registers the weight with its collection and chains it to the element's position.
			final int weightElement = weightList.addElement(weight, glc);
			weightList.chainUp(from, weightElement);
		}

	}

}
