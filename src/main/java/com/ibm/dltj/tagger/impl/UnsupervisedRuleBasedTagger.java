package com.ibm.dltj.tagger.impl;

import java.io.IOException;
import java.net.URL;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.logging.Level;

/**
 * Unsupervised rule-based tagging algorithm.
 * 
 * This class implements the deterministic rule-based tagging algorithm.
 * 
 * @param <G> the class of token.
 * @param <T> the class of tag.
 */
class UnsupervisedRuleBasedTagger<G, T> extends UnsupervisedRuleBasedAbstractTagger<G, T> {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Fields
	// ///////////////////////////////////////////////////////////////////////////////

	// Pending transformations, ordered by rule priority.
	private PriorityQueue<Pair<Integer, UnsupervisedRule<T>>> queue;

	// The initial capacity of the priority queue.
	private static final int QUEUE_CAPACITY = 128;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.dltj.tagger.impl.UnsupervisedRuleBasedAbstractTagger#open(java.net.URL, int)
	 */
	@Override
	protected void open(final URL location, final int mode) throws IOException {
		super.open(location, mode);
		// Load data resources.
		dictionary.open();
		// Open pre-tag handbook.
		pretag = (PretagBook<T>) dictionary.getResource(PretagBook.ID);
		if (pretag == null) {
			pretag = new PretagBook<T>(PretagBook.ID);
			dictionary.addResource(pretag.getId(), pretag);
		}
		// Open mapping handbook.
		mapping = (MappingBook<G, T>) dictionary.getResource("mapping.lst"); //$NON-NLS-1$
		if (mapping == null) {
			mapping = new MappingBook<G, T>("mapping.lst"); //$NON-NLS-1$
			dictionary.addResource(mapping.getId(), mapping);
		}
		// Open stop-word handbook.
		stopword = (StopWordBook) dictionary.getResource(StopWordBook.ID);
		if (stopword == null) {
			stopword = new StopWordBook(StopWordBook.ID);
			dictionary.addResource(stopword.getId(), stopword);
		}
		// Open rule handbook.
		book = (UnsupervisedRuleBook<T>) dictionary.getResource("rule-book.xml"); //$NON-NLS-1$
		// The rule handbook is mandatory.
		if (book == null) {
			throw new IOException(Messages.getString("error.io.resource.missing", "rule-book.xml", url //$NON-NLS-1$ //$NON-NLS-2$
					.toString()));
		}
		// Rebuild the cross-reference between these books and tagger.
		setFeature("com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler", book.getHandler()); //$NON-NLS-1$
		// Initialize the priority queue.
		queue = new PriorityQueue<Pair<Integer, UnsupervisedRule<T>>>(QUEUE_CAPACITY,
				new Comparator<Pair<Integer, UnsupervisedRule<T>>>() {
					public int compare(final Pair<Integer, UnsupervisedRule<T>> left,
							final Pair<Integer, UnsupervisedRule<T>> right) {
						final UnsupervisedRule<T> r1 = left.value;
						final UnsupervisedRule<T> r2 = right.value;
						// Ascending order.
						return r1.priority() - r2.priority();
					}
				});
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.dltj.tagger.impl.UnsupervisedRuleBasedAbstractTagger#close()
	 */
	@Override
	public void close() throws IOException {
		super.close();
		queue = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.dltj.tagger.impl.AbstractTagger#clear()
	 */
	@Override
	public void clear() {
		super.clear();
		if (queue != null) {
			queue.clear();
		}
	}

	/**
	 * The core method of tagger.
	 */
	public void process() {
		final long stime = System.currentTimeMillis();
		// Copy the gloss.
		System.arraycopy(gloss, 0, tag, 0, size);
		// Preprocessing.
		preprocess();
		// Initial the scope: (start, stop).
		int start = 0;
		// The last index always closes a closure even when its tag is still ambiguous.
		final int stop = size - 1;
		// Determine the closure: [i, j]; Cost: O(n).
		for (int j = 0; j < size; ++j) {
			// ///////////////////////////////////////////////////////////////////////////////
			// Computing of closure.
			// ///////////////////////////////////////////////////////////////////////////////
			// Skip this term, if it will be skipped.
			if (skip.get(j)) {
				continue;
			}
			// A closure ends at an unambiguous term or at the last term.
			if (handler.isAmbiguous(tag[j])) {
				if (j != stop) {
					// It's not the last term, so skip the ambiguous term.
					continue;
				}
			}
			// See text: [start, j]:
			// Adjacent unambiguous terms leave nothing to transform.
			if ((j - start) == 1 && !handler.isAmbiguous(tag[start]) && !handler.isAmbiguous(tag[j])) {
				start = j;
				continue;
			}
			// ///////////////////////////////////////////////////////////////////////////////
			// Transformation.
			// ///////////////////////////////////////////////////////////////////////////////
			// 1. Forward transformation.
			for (int k = start; k < j; ++k) {
				forward(k);
			}
			// 2. Backward transformation.
			for (int k = j; k > start; --k) {
				backward(k);
			}
			// 3. Transformation.
			while (!queue.isEmpty()) {
				final Pair<Integer, UnsupervisedRule<T>> pair = queue.poll();
				final int index = pair.key;
				final UnsupervisedRule<T> rule = pair.value;
				// A token already resolved by an earlier, higher-priority rule ignores later
				// queued rules.
				if (!handler.isAmbiguous(tag[index])) {
					continue;
				}
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, Messages.getString("info.trace.rule", Integer.toString(index), text(index), //$NON-NLS-1$
							rule));
				}
				tag[index] = rule.predicate();
				// Left heuristics or right heuristics.
				if (rule.condition().context().location() < 0) {
					forward(index);
				} else {
					backward(index);
				}
			}
			// 4. Reset the start-end.
			start = j;
		}
		// Metrics the elapsed time.
		final long elapsed = System.currentTimeMillis() - stime;
		logger.log(Level.FINE, Messages.getString("info.elapsed.time", elapsed)); //$NON-NLS-1$
	}

	/**
	 * Transformation by forward heuristic.
	 * 
	 * @param from0 from position.
	 */
	private void forward(final int from0) {
		// Skipped word will not to be applied any transformation rule; Next index
		// may be not exists.
		final int next0 = nextIndex(from0);
		// No following unskipped token exists, so there is nothing to transform.
		if (next0 >= size) {
			return;
		}
		// Transformation will take affect &
		// If-only-if that the tag has not been determined, that means Ambiguous.
		final T next1 = tag[next0];
		if (!handler.isAmbiguous(next1)) {
			return;
		}
		// Try to get transform rule.
		final UnsupervisedRule<T> rule = rule(next1,
				new UnsupervisedRule.Context<T>(tag[from0], UnsupervisedRule.Context.PREVIOUS_TOKEN),
				new UnsupervisedRule.Context<String>(text(from0), UnsupervisedRule.Context.PREVIOUS_TOKEN));
		if (rule == null) {
			return;
		}
		queue.add(new Pair<Integer, UnsupervisedRule<T>>(next0, rule));
	}

	/**
	 * Transformation by backward heuristic. This method should take effect while not reach the first position and the token should be not
	 * skipped.
	 * 
	 * @param from0 from position.
	 */
	private void backward(final int from0) {
		final int next0 = prevIndex(from0);
		// No earlier unskipped token exists.
		if (next0 < 0) {
			return;
		}
		final T next1 = tag[next0];
		if (!handler.isAmbiguous(next1)) {
			return;
		}
		final UnsupervisedRule<T> rule = rule(next1,
				new UnsupervisedRule.Context<T>(tag[from0], UnsupervisedRule.Context.NEXT_TOKEN),
				new UnsupervisedRule.Context<String>(text(from0), UnsupervisedRule.Context.NEXT_TOKEN));
		if (rule == null) {
			return;
		}
		queue.add(new Pair<Integer, UnsupervisedRule<T>>(next0, rule));
	}
}
