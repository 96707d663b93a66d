package com.ibm.dltj;

import com.ibm.dltj.data.ConstraintCodeMapFactory;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.gloss.CaseGloss;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.TokenClassGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.Guesser;
import com.ibm.dltj.util.IntArray;

import java.text.CharacterIterator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The <tt>UniLexAnalyzerEu</tt> class scans through text in the source
 * {@link java.text.CharacterIterator} and looks for words (defined as sequences of characters)
 * and/or other lexical units (defined as a canonical set of character sequences
 * such as floating point numbers, times of day, etc.).  The analyzer uses a variety of heuristics
 * to determine appropriate word level extraction, and also sequentially matches the
 * results of tokenization against the entries in a list of dictionaries.<p>
 *
 * In addition to providing information about tokenization, the dictionaries may also
 * associate morphological and syntactic lexical information about the word.  In the case
 * of run-on words, when matching entries cannot be found in the dictionary set for one
 * or more components, this class can be configured to decompose run-on
 * words into their component parts.<p>
 */
class UniLexAnalyzerEu extends UniLexAnalyzer
{
	 static String getCopyright()
	 {
				return
				"\n\n(C) Copyright Sample Software Ltd. 2003, 2009.\n\n";
	 }

	 /**
		* Decomposer that looks up the components in the analyzer's dictionaries
		* and posts the decompositions back to the owning analyzer.
		*/
	 protected static class BOFADecomposer extends ConstraintDecomposer
	 {
				protected ConstraintChecker checker;
				protected UniLexAnalyzerEu owner;

				private Object net;

				/** Whether candidate matches are filtered by case during lookup. */
				private boolean caseLookup = true;

				/** Holds constructed decompositions as linked lists of components until they are emitted. */
				protected final ObjectBuffer storedDecompositionBuffer = new ObjectBuffer();

				/**
				 * Construct the decomposer.
				 *
				 * @param owner the owning <code>UniLexAnalyzerEu</code> instance.
				 */
				BOFADecomposer(UniLexAnalyzerEu owner)
				{
						this.owner = owner;
						checker = new BOFAConstraintChecker();
				}


				/**
				 * Using capitalization during lookup?
				 * @param doit lookup using capitalization?
				 */
				public void checkCase(boolean doit)
				{
						caseLookup = doit;
				}


				/**
				 * @see com.ibm.dltj.ConstraintDecomposer#reset()
				 */
				@Override
				public void reset()
				{
						super.reset();
						storedDecompositionBuffer.clear();

						// Hint bit 8 selects policy 0. Without it, policy 1 is used.
						if ((owner.hints & 8) == 8) {
								policy = 0;
						} else {
								policy = 1;
						}
				}

				public void decompose(int spos, int epos, CharacterIterator cItr, Object net)
				{
						this.net = net;
						super.decompose(spos, epos, cItr, checker);
				}


				private void traverse(MultiNet net)
				{
						if (caseLookup) {
								// filter candidate matches by case here in order to weed out any
								// that won't be found anyway:

								int base = match_buffer.mpos;
								// Remember where this traversal's matches start, so the case
								// filter only touches the new entries from base onward.
								int pos = pItr.getIndex(); //Context base
								owner.morphoSyntax.traverse(net, pItr, match_buffer);
								int asCase = CaseGloss.applyMethod(
										owner.getMatchCase(),
										386138881);

								match_buffer.filterByCase(
									base, asCase, owner.getCaseHandlingMethod(), pItr, pos);
						}
						else {
								owner.morphoSyntax.traverse(net, pItr, match_buffer);
						}
				}

				/** @see com.ibm.dltj.ConstraintDecomposer#lookup() */
				@Override
				protected void lookup()
				{
						int base = match_buffer.mpos;
						int pos = pItr.getIndex(); //Context base

						// The net is either a single MultiNet or a MultiNet[] built in
						// decompose(); any other type fails this cast.
						if (net instanceof MultiNet) {
								traverse((MultiNet) net);
						}
						else {
								MultiNet[] nets = (MultiNet[]) net;
								for (int i = 0; i < nets.length; ++i) {
										// Each traversal moves pItr, so every dictionary has to
										// start again from the same context position.
										pItr.setIndex(pos); //Context move
										traverse(nets[i]);
								}
								// With several dictionaries the same end index can appear once per
								// dictionary. A single net cannot produce duplicates, so the merge
								// is skipped.
								if (nets.length > 1) {
										combineDuplicateIndices(base);
								}
						}
				}


				/** @see com.ibm.dltj.ConstraintDecomposer#isObsoleteWord */
				@Override
				protected boolean isObsoleteWord(GlossListElement glossListElement)
				{
						// Only a spell checker session treats words as obsolete. Every other
						// session keeps all matches.
						if ((owner.parentSession == null) || !(owner.parentSession instanceof SpellCheckerSession)) {
								return false;
						}

						Gloss gloss = glossListElement.getGloss();

						// obsolete unless feature 206 is set
						if (gloss instanceof MidGloss) {
								FeatureSetGloss fsgl = ((MidGloss) gloss).getFeatureGloss();
								if (fsgl != null) {
									 return !fsgl.is(206);
								}
						}
						else if (gloss.getType() == 15) {
								FeatureSetGloss fsgl = (FeatureSetGloss) gloss;
								return !fsgl.is(206);
						}

						return false;
				}


				private void combineDuplicateIndices(int base)
				{
						int length = match_buffer.mpos - base;
						if (length == 0) {
								return;
						}

						HashSet testset = new HashSet();
						for (int i = base; i < match_buffer.mpos; ++i) {
								testset.add(match_buffer.index[i]);
						}
						// Every index is distinct, so there is nothing to merge and the buffer
						// stays as it is.
						if (testset.size() == length) {
								return;
						}

						// at least two lookups produced the same index value, so merge their glosses
						SortedMap map = new TreeMap();

						// Glosses that end at the same index are merged into one collection. For
						// example, indices 5,7,5 become two entries, 5 (two gloss sets merged) and
						// 7.
						for (int i = base; i < match_buffer.mpos; ++i) {
								if (! map.containsKey(match_buffer.index[i])) {
										map.put(
											new Integer(match_buffer.index[i]),
											new GlossCollection(match_buffer.gloss[i]));
								}
								else {
										GlossCollection glosses =
											(GlossCollection) map.get(match_buffer.index[i]);
										glosses.addAll(match_buffer.gloss[i]);
										map.put(match_buffer.index[i], glosses);
								}
						}

						// TreeMap keys and values iterate in the same ascending key order, so the
						// two iterators stay paired.
						Iterator i = map.keySet().iterator();
						Iterator j = map.values().iterator();
						// Merged entries are written back in place from base, sorted by index, and
						// mpos shrinks to match. In the example above it ends at base+2.
						int pos = base;
						while (i.hasNext()) {
								match_buffer.index[pos] = ((Integer) i.next()).intValue();
								match_buffer.gloss[pos] = (GlossCollection) j.next();
								++pos;
						}
						match_buffer.mpos = pos;
				}

				/**
				 * Walk to the tail of the first stored chain so the group spans from its first
				 * start to its last end. The group is opened before the fork.
				 */
				private void flushFirstSavedDecomposition(boolean fork)
				{
						// pull off first linked list of components in the storedDecompositionBuffer
						// and emit everything in that list.
						Component c = (Component) storedDecompositionBuffer.getFirst();
						Component c1 = c;
						while (c1.next != null) {
								c1 = c1.next;
						}

						if (grouping) {
								owner.startDecompGroup(c.start, c1.end);
						}

						if (fork) {
								owner.fork();
						}

						//emit everything in the linked list
						while (c != null) {
								owner.insertDecompElement(c.start, c.end, (GlossCollection) c.element);
								c = c.next;
						}
				}

				/** @see com.ibm.dltj.ConstraintDecomposer#store_sequence */
				public void store_sequence(int spos, int epos, Decomposer.Component cmpst, int mode)
				{
						// Mode 0 is the first decomposition. It is only stored, not emitted,
						// because a group or fork cannot be opened until a second one is known to
						// exist.
						if (mode == 0) {
								// store the first decomposition, reusing buffered components where possible
								Decomposer.Component c2 = (Decomposer.Component)
										storedDecompositionBuffer.get(0);
								if (c2 == null) {
										c2 = new Decomposer.Component();
								}

								storedDecompositionBuffer.add(c2);

								int count = 0;
								// This copies the chain, so cmpst is null afterwards and the
								// insert loop below emits nothing for mode 0.
								while (cmpst != null) {
										c2.element = cmpst.element;
										c2.start = cmpst.start;
										c2.end = cmpst.end;
										if (cmpst.next != null) {
												c2.next = (Decomposer.Component)
														storedDecompositionBuffer.get(++count);
												if (c2.next == null) {
														c2.next = new Decomposer.Component();
												}
												storedDecompositionBuffer.add(c2.next);
												c2 = c2.next;
										}
										else {
												c2.next = null;
										}
										cmpst = cmpst.next;
								}
						}
						else if (mode == 1) {
								// take the saved first one and send to fork
								flushFirstSavedDecomposition(true);
						}

						// From the second decomposition on, each one joins the fork that the first
						// one opened.
						if (mode >= 1) {
								owner.addToFork();
						}

						while (cmpst != null) {
								owner.insertDecompElement(cmpst.start, cmpst.end, (GlossCollection) cmpst.element);
								cmpst = cmpst.next;
						}
				}


				/**
				 * Return number of decompositions
				 *
				 * @return number of decompositions
				 */
				public int numDecomp() {
					return num_decomp;
				}


				/** @see com.ibm.dltj.ConstraintDecomposer#close */
				public void close()
				{
						// A lone decomposition was only stored in mode 0 and never emitted, so it
						// is flushed here without a fork.
						if (num_decomp == 1) {
								flushFirstSavedDecomposition(false);
						}

						// The group is closed only when at least one decomposition was produced,
						// using the final count.
						if (num_decomp > 0) {
								if (grouping) {
										owner.closeDecompGroup(num_decomp);
								}
						}
				}
	 }


				/**
				 * Decomposer that runs each decomposition through a chain of component filters
				 * before it is emitted.
				 */
	 protected static class BOFAFilteringDecomposer extends BOFADecomposer
	 {
				/** Length of component sequence currently to be decomposed */
				protected int sequenceLen;

				/** Start of the component sequence currently to be decomposed */
				private int sequenceStart;

				/** Array of component filters to be used for overall decomposition set */
				protected ComponentFilter[] filters = new ComponentFilter[0];

				/**
				 * Construct a decomposer.
				 *
				 * @param owner the owning <code>UniLexAnalyzerEu</code> instance.
				 */
				BOFAFilteringDecomposer(UniLexAnalyzerEu owner)
				{
						super(owner);
				}


				/**
				 * Construct a decomposer.
				 *
				 * @param owner the owning <code>UniLexAnalyzerEu</code> instance.
				 * @param checker the morphosyntactic constraint checker to use
				 * 		for this decomposer.
				 */
				BOFAFilteringDecomposer(UniLexAnalyzerEu owner, ConstraintChecker checker)
				{
						super(owner);

						// make it this specific type of checker
						this.checker = checker;
				}


				/**
				 * Add a component filter
				 *
				 * @param filter to add to filter chain
				 */
				public void addFilter(ComponentFilter filter)
				{
						// The array grows by one per call, and filters run in the order they were
						// added.
						ComponentFilter[] temp = new ComponentFilter[filters.length + 1];
						System.arraycopy(filters, 0, temp, 0, filters.length);
						temp[temp.length - 1] = filter;
						filters = temp;
				}


				/**
				 * @see com.ibm.dltj.UniLexAnalyzerEu.BOFADecomposer#decompose(int, int, java.text.CharacterIterator, java.lang.Object)
				 */
				@Override
				public void decompose(int spos, int epos, CharacterIterator cItr, Object net) {
						sequenceStart = spos;
						sequenceLen = epos - spos;
						// Unlike the base class, every accepted decomposition is stored during the
						// lookups in all dictionaries and emitted all at once by close().
						super.decompose(spos, epos, cItr, net);
				}

				private void flushSavedDecomposition(int spos, int epos)
				{
						// Nothing is emitted unless at least one decomposition survived the
						// filters and something was stored.
						boolean multi =
							(numDecomp() >= 1) && storedDecompositionBuffer.position() != 0;

						if (multi) {
								if (grouping) {
										owner.startDecompGroup(spos, epos);
								}

								// A fork is needed only for alternatives. The first decomposition
								// opens it and the rest are added to it.
								boolean multi2 = numDecomp() > 1;

								// num_decomp is decremented for each rejected sequence, so it
								// equals the number of stored chains.
								for (int i = 0; i < numDecomp(); ++i) {
										Component c =
											(Component) storedDecompositionBuffer.get(i);

										if (multi2) {
												if (i == 0) {
														owner.fork();
												}
												else {
														owner.addToFork();
												}
										}

										while (c != null) {
												owner.insertDecompElement(c.start, c.end, (GlossCollection) c.element);
												c = c.next;
										}
								}

								// Cleared after emitting so the chains are not emitted again on
								// the next call.
								storedDecompositionBuffer.clear();
						}
				}


				/** @see com.ibm.dltj.ConstraintDecomposer#store_sequence */
				@Override
				public void store_sequence(int spos, int epos, Component cmpst, int mode)
				{
						for (int i = 0; i < filters.length; ++i) {
								if (filters[i] != null) {
										// A filter result below 1 rejects the whole decomposition.
										// Lowering num_decomp keeps the count equal to the stored
										// chains.
										if (filters[i].doFilter(cmpst) < 1) {
												--num_decomp;
												return;
										}
								}
						}

						// store as drain
						Component c2 = new Component();
						Component c1 = c2;
						while (cmpst != null) {
								c1.element = cmpst.element;
								c1.start = cmpst.start;
								c1.end = cmpst.end;
								if (cmpst.next != null) {
										c1.next = new Component();
										c1 = c1.next;
								}
								cmpst = cmpst.next;
						}

						storedDecompositionBuffer.add(c2);
				}


				/** @see com.ibm.dltj.ConstraintDecomposer#close */
				@Override
				public void close() {
						flushSavedDecomposition(sequenceStart, sequenceStart + sequenceLen);
						if (numDecomp() > 0 && grouping) {
								owner.closeDecompGroup(numDecomp());
						}
				}


				/**
				 * @see com.ibm.dltj.UniLexAnalyzerEu.BOFADecomposer#reset()
				 */
				@Override
				public void reset() {
						super.reset();

						// sequenceLen is set again by each decompose() call before it is used.
						sequenceLen = 0;
				}

	 }


	 protected static final class ConstraintStateDecomposer extends BOFAFilteringDecomposer
	 {
				/** Sequences of component lengths already stored */
				private final Set storedSequenceSet = new HashSet();

				/** Initialize the decomposer */
				ConstraintStateDecomposer(UniLexAnalyzerEu owner)
				{
						super(owner, new ConstraintCodeChecker(owner.localeStr));
				}


				/**
				 * @see com.ibm.dltj.UniLexAnalyzerEu.BOFAFilteringDecomposer#reset()
				 */
				@Override
				public void reset()
				{
						super.reset();

						storedSequenceSet.clear();
				}


				/** Components are tracked by their sequence of lengths. */
				@Override
				public void store_sequence(int spos, int epos, Component cmpst, int mode)
				{
						// drop any sequences of component lengths we've already seen
						IntArray sequence = new IntArray(sequenceLen);
						Component c1 = cmpst;
						while (c1 != null) {
								sequence.add(c1.end - c1.start); //component token length
								c1 = c1.next; //Context move
						}

						// A duplicate is not counted, so num_decomp keeps matching the stored
						// chains.
						if (storedSequenceSet.contains(sequence)) {
								--num_decomp;
								return;
						}

						// run the component filters
						for (int i = 0; i < filters.length; ++i) {
								if (filters[i] != null) {
										if (filters[i].doFilter(cmpst) < 1) {
												--num_decomp;
												return;
										}
								}
						}

						// Passed filters, store as drain
						Component c2 = new Component();
						c1 = c2;
						while (cmpst != null) {
								c1.element = cmpst.element;
								c1.start = cmpst.start;
								c1.end = cmpst.end;
								if (cmpst.next != null) {
										c1.next = new Component();
										c1 = c1.next;
								}
								cmpst = cmpst.next;
						}

						storedDecompositionBuffer.add(c2);
						// The key is recorded only after the filters pass, so a rejected split
						// does not block a later one with the same lengths.
						storedSequenceSet.add(sequence);
				}
	 }


				/**
				 * Looks up the text at <code>startIndex</code> in the dictionaries and posts
				 * the longest match, decomposing it where allowed.
				 *
				 * @return true if a match was posted and <code>startIndex</code> advanced, false if not.
				 */
				boolean doDictLookup()
				{
						// Lookup restarts from startIndex with the first dictionary and an empty
						// match buffer.
						characterIterator.setIndex(startIndex); //Context move
						dictPos.dictIdx = 0;
						morphoSyntax.matches.clear();

						if (! dictLookup(dictPos)) {
								// Return false iff there was no match in the dictionary.
								endIndex = startIndex;
								return false;
						}

						// There was successful dictionary lookup, so try any matches now
						int index = morphoSyntax.matches.getMaxIndex();

						characterIterator.setIndex(index); //Context move
						TokenClassGloss tokenClassGloss =
							morphoSyntax.evaluateBreakRules(characterIterator);
						int breakIdx = characterIterator.getIndex();

						// Break flag 1 is not set at the end of the match. The match is posted
						// only if a break flag is found before its end; otherwise endIndex marks
						// its end and the caller handles the text.
						if (! tokenClassGloss.is(1)) {
								if (! matchHasBreakFlag()) {
										endIndex = index;
										return false;
								}
								decomposeAndPost(); //Context move post
								startIndex = index; //Context move
								return true;
						}

						decomposeAndPost(); //Context move post
						startIndex = index; //Context move

						// Flag 2 means that dictionary lookup continues at the new position. The
						// recursion returns true if it posts something itself.
						if (tokenClassGloss.is(2)) {
								if (doDictLookup()) {
										return true;
								}
						}

						// The text between the match end and the break end is posted as its own
						// token class.
						insertTokenClassGloss(index, breakIdx, tokenClassGloss);
						startIndex = breakIdx; //Context move

						return true;
				}


				private void decomposeAndPost()
				{
						if (decomposeStandalone()) {
								return;
						}

						insertGlosses(startIndex);
				}


				private boolean decomposeStandalone()
				{
						// Decomposition of standalone matches needs hint 0x10 (flag-gated) or 0x40
						// (always).
						if ((hints & 0x10) == 0 && (hints & 0x40) == 0) {
								return false;
						}

						int maxIndex = morphoSyntax.matches.getMaxIndex();
						int[] indices = morphoSyntax.matches.index;
						GlossCollection[] glosses = morphoSyntax.matches.gloss;

						// walk back over the longest matches and decompose the first one allowed
						for (int i = morphoSyntax.matches.mpos - 1; i >= 0 && indices[i] == maxIndex; --i) {
								if ((hints & 0x40) != 0 || checkComposabilityFlag(glosses[i])) {
										matchCase = morphoSyntax.matches.cases[i];
										// The case stored for that match is used, so decompose()
										// does not compute it from the text.
										return decompose(characterIterator, startIndex, indices[i], true) > 0;
								}
						}
						return false;
				}


				private void decomposeAndPost(GlossCollection glosss, int aidx, int eidx)
				{
						boolean isCompositional =
								(hints & 0x40) != 0 ||
								((hints & 0x10) != 0 &&
										checkComposabilityFlag(glosss));

						if (isCompositional) {
								// -1 makes decompose() take the case from the substring.
								matchCase = -1;

								int numDecomp = decompose(characterIterator, aidx, eidx, true);
								if (numDecomp > 0) {
										return;
								}
						}

						insertParsedGloss(aidx, eidx, glosss);
				}


				protected int decompose(CharacterIterator tstrItr, int spos, int epos, boolean groupem)
				{
						// Hint bit 1 turns decomposition off completely, and 0 means nothing was
						// decomposed.
						if ((hints & 1) == 0) {
								return 0;
						}

						/* Assign the case before decomposition if necessary. */
						if (matchCase == -1) {
								matchCase = CaseGloss.CaseExtractor.getSubStringCase(characterIterator, spos, epos);
						}

						decomposer.reset();
						// Without grouping, the decomposer uses policy 0 and opens no
						// decomposition group.
						if (! groupem) {
								((ConstraintDecomposer) decomposer).setPolicy(0);
								((ConstraintDecomposer) decomposer).setGrouping(false);
						}

						// look up in all dictionaries at once
						if ((hints & 0x20) != 0) {
								MultiNet[] nets = new MultiNet[morphoSyntax.dictionaries.length];
								for (int i = 0; i < morphoSyntax.dictionaries.length; i++) {
										nets[i] = morphoSyntax.dictionaries[i].fsa;
								}

								decomposer.decompose(spos, epos,
										tstrItr, nets);
						}
						else {
								for (int i = 0; i < morphoSyntax.dictionaries.length; i++) {
										Dictionary dic = morphoSyntax.dictionaries[i];
										if(dic != null)
												decomposer.decompose(spos, epos,
											tstrItr, dic.fsa);
								}
						}

						// close() must run before numDecomp() is read, because it emits or closes
						// the pending group.
						decomposer.close();
						return decomposer.numDecomp();
				}



				protected boolean guesser(TokenClassGloss tokenClassGloss, int aidx, int ridx)
				{
						GlossCollection glosss = null;
						if ((glosss = morphoSyntax.oov_dictLookup(characterIterator, aidx, ridx)) != null) {
								insertParsedGloss(aidx, ridx, glosss);
								return true;
						}

						if (ruleGuesser != null)
						{
								// Try rule driven guesser.

								if ((glosss = ruleGuesser.guessingLookup(characterIterator, aidx, ridx)) != null)
								{
										// Mark.
										insertParsedGloss(aidx, ridx, glosss);
										return true;
								}
						}

						return false;
				}

				/** Rule guesser for out-of-vocabulary words. */
				protected Guesser ruleGuesser = null;

				/**
				 * Returns null when no guesser applies. guesser() then relies only on the
				 * out-of-vocabulary lookup.
				 */
				private Guesser getGuesser(String localeStr, String fname) throws DLTException
				{
						switch (morphoSyntax.getGuessingMode())
						{

						case 1:
								// The approximate guesser, if the dictionaries support it.
								if (ApproximateGuesser.checkDicts(morphoSyntax))
								{
										return new ApproximateGuesser(this, localeStr);
								}
								break;

						case 2:
								// The Transliterator rule-based guesser.
								if (fname != null)
								{
										return new TransliteratingGuesser(this, localeStr, fname);
								}
								else
								{
										return new TransliteratingGuesser(this, localeStr);
								}

						default:
								break;
						}

						return null;
				}

				/**
				 * Returns true if the break rule evaluated at the end of the longest match in the
				 * match buffer has the morpheme break flag set.
				 *
				 * @see com.ibm.dltj.UniLexAnalyzerEu#doDictLookup()
				 */
				private boolean matchHasBreakFlag()
				{
						// Break rules are evaluated step by step from startIndex until the longest
						// match end is reached or passed. The last result decides.
						characterIterator.setIndex(startIndex); //Context move

						int endIndex = morphoSyntax.matches.getMaxIndex();
						TokenClassGloss tokenClassGloss = morphoSyntax.evaluateBreakRules(characterIterator);

						while ((tokenClassGloss != null) &&
									 (characterIterator.getIndex() < endIndex)) {
								tokenClassGloss = morphoSyntax.evaluateBreakRules(characterIterator);
						}
						if(tokenClassGloss != null) {
							return tokenClassGloss.is(1);
						}
						return false;
				}


				/**
				* Returns true if any of the glosss in the collection have the compositional
				* flag set.
				*/
				private boolean checkComposabilityFlag(GlossCollection glosss)
				{
						Iterator iterator = glosss.iterator();
						while (iterator.hasNext())
						{
								FeatureSetGloss fsgloss = null;
								Gloss gloss = (Gloss) iterator.next();
								if (gloss.getType() == 1)
								{
										fsgloss = ((MidGloss) gloss).getFeatureGloss();
								}
								else if (gloss.getType() == 15)
								{
										fsgloss = (FeatureSetGloss) gloss;
								}
								if (fsgloss != null && fsgloss.isCompositional())
								{
										return true;
								}
						}
						return false;
				}

				protected Decomposer decomposer;

				UniLexAnalyzerEu(String locale) throws DLTException
				{
						super(locale);

						this.localeStr = locale;

						decompFlags = 0;

						// Only the first two characters are used, lowercased, so "DE_ch" gives
						// "de". A shorter locale string is used whole.
						String lang = locale.substring(0, Math.min(2, locale.length())).toLowerCase();
						if (
								lang.equals("de") ||
								lang.equals("nl") ||
								lang.equals("nb") ||
								lang.equals("nn") ||
								lang.equals("sv") ||
								lang.equals("da") ||
								lang.equals("fi") ||
								lang.equals("ko") ||
								lang.equals("af") ||
								lang.equals("ar") ||
								lang.equals("he")
						) {
								// Decomposition flag 1 is set for these languages only.
								decompFlags |= 1;
						}

						// These languages get filtered decomposition, so each split must pass the
						// constraint map for the language.
						if (lang.equals("ko") || lang.equals("he")) { //Korean and Hebrew
								BOFAFilteringDecomposer hangulDecomposer = new BOFAFilteringDecomposer(this);
								hangulDecomposer.addFilter(
									new ConstraintCodeComponentFilter(
										ConstraintCodeMapFactory.getInstance().createConstraintMap(lang)));
								decomposer = hangulDecomposer;
						} else {
								decomposer = new BOFADecomposer(this);
						}

				}

				int startIndex;
				int endIndex;

				@Override
				public String getEquivalentCharacters(int ch) {
						// Code 0 maps to the apostrophe and its typographic variants. Any other
						// code has no equivalents.
						switch (ch) {
								case 0:
										return "'\u2019\u02bc";
								default:
										return null;
						}
				}

				DictLookupPos dictPos = new DictLookupPos();
				int matchCase;

				@Override
				public ParsingStream doProcessText(CharacterIterator iter) throws DLTException
				{
						// The guesser is created again for each call, so the current guessing mode
						// and rule file are used.
						ruleGuesser = getGuesser(localeStr, transliteratorRuleFile);

						startIndex = characterIterator.getBeginIndex(); //Context base
						// Every branch moves startIndex forward to breakIndex or a match end,
						// which ends the loop.
						while(startIndex < characterIterator.getEndIndex()) {
								if (doDictLookup()) {
								}
								else {
										characterIterator.setIndex(startIndex); //Context move
										TokenClassGloss tokenClassGloss = morphoSyntax.evaluateBreakRules(characterIterator);
										int breakIndex = characterIterator.getIndex();
										int oldStartIndex = startIndex;

										// Flag 256 marks a word-like token that is tried against
										// the dictionary, decomposition and the guesser before it
										// falls back to a plain token.
										if (tokenClassGloss.is(256)) {
												matchCase = tokenClassGloss.getCaseGloss() != null ? tokenClassGloss.getCaseGloss().getCaseValue() : -1;
												// endIndex was set by the failed doDictLookup().
												// When the break ends before that point, the shorter
												// span is looked up as a whole word.
												if (breakIndex < endIndex) {
														characterIterator.setIndex(startIndex); //Context move
														GlossCollection glosss = dictLookupWord(characterIterator, breakIndex - startIndex);
														if (glosss != null) {
																decomposeAndPost(glosss, startIndex, breakIndex);
																startIndex = breakIndex; //Context move
																continue;
														}
												}
												else {
														// The break ends exactly at the partial match end,
														// so the match buffer from doDictLookup() is posted
														// as it is.
														if (breakIndex == endIndex) {
																decomposeAndPost(); //Context move post
																startIndex = breakIndex; //Context move
																continue;
														}
												}

												endIndex = breakIndex;
												// Flag 512 skips decomposition, but guessing is
												// still tried.
												if ((!tokenClassGloss.is(512) &&
														decompose(characterIterator, oldStartIndex, breakIndex, true) > 0) ||
														(guesser(tokenClassGloss, oldStartIndex, breakIndex))) {
														startIndex = breakIndex; //Context move
														continue;
												}
										}

										insertTokenClassGloss(oldStartIndex, breakIndex, tokenClassGloss);
										startIndex = breakIndex; //Context move
								}
						}

						// Reset to be safe
						characterIterator.setIndex(startIndex); //Context move
						return m_pLPS;
				}


				public int getMatchCase() {
						return matchCase;
				}
}
