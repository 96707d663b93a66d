package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.TagHandler;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

/**
 * Unsupervised rule-based tagging algorithm.
 * 
 * This class is a template which provide the fundamental facilities and operations for all rule-based taggers.
 * 
 * @param <G> the class of token.
 * @param <T> the class of tag.
 */
abstract class UnsupervisedRuleBasedAbstractTagger<G, T> extends AbstractTagger<G, T> {
	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Fields
	// ///////////////////////////////////////////////////////////////////////////////

	/**
	 * The default algorithm name.
	 */
	protected static final String ALGORITHM_NAME = "UNSUPERVISED_RULE_BASED"; //$NON-NLS-1$

	/**
	 * The initial rule book handler.
	 */
	protected UnsupervisedRuleBook<T> book;

	/**
	 * The pre-tag handbook handler.
	 */
	protected PretagBook<T> pretag;

	/**
	 * The mapping handbook handler.
	 */
	protected MappingBook<G, T> mapping;

	/**
	 * The stop-word handbook handler.
	 */
	protected StopWordBook stopword;

	/**
	 * Tag handler.
	 */
	protected TagHandler<T> handler;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.dltj.tagger.impl.AbstractTagger#open(java.net.URL, int)
	 */
	@Override
	protected void open(final URL location, final int mode) throws IOException {
		// Subclasses load the books here; this override only delegates.
		super.open(location, mode);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.dltj.tagger.impl.AbstractTagger#save()
	 */
	@Override
	public void save() throws IOException {
		super.save();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.dltj.tagger.impl.AbstractTagger#close()
	 */
	@Override
	public void close() throws IOException {
		super.close();
		// After close every book and the handler are null, so tagging again needs a fresh open.
		book = null;
		pretag = null;
		mapping = null;
		stopword = null;
		handler = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.dltj.tagger.impl.AbstractTagger#clear()
	 */
	@Override
	public void clear() {
		super.clear();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.dltj.tagger.Tagger#setFeature (java.lang.String, java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <V> void setFeature(final String name, final V value) {
		super.setFeature(name, value);
		// Rebuild the cross-reference between tag-handler and others.
		if (name.equals("com.ibm.dltj.tagger.properites.unsupervised-rule-based.tag-handler")) { //$NON-NLS-1$
			handler = (TagHandler<T>) value;
			book.setHandler(handler);
			pretag.setHandler(handler);
			// The mapping input handler is the tag handler cast to the token type, which only
			// holds when tokens and tags share a representation.
			mapping.setInputHandler((TagHandler<G>) handler);
			mapping.setOutputHandler(handler);
		}
	}

	/**
	 * Marks the stop-words and computes the initial tags from the pre-tag and mapping books.
	 */
	protected void preprocess() {
		// Order of precedence per token: pre-tag book, then the gloss mapping, then reduction of
		// an unambiguous tag set to its first tag.
		for (int i = 0; i < size; ++i) {
			// Skip the stop-words.
			final String text = text(i);
			// A stop-word is marked skipped but still receives a tag from the steps below.
			if (stopword.contains(text)) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, Messages.getString("info.trace.stopword", Integer.toString(i), text(i))); //$NON-NLS-1$
				}
				skip.set(i);
			}
			// Use the words which have already have tags determined beforehand.
			final T pretag0 = pretag.get(text);
			if (pretag0 != null) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, Messages.getString("info.trace.pretagging", Integer.toString(i), text(i), //$NON-NLS-1$
							tag[i], pretag0));
				}
				tag[i] = pretag0;
				continue;
			}
			// Use the tag mapped from the gloss.
			final T tag0 = mapping.get(gloss[i]);
			if (tag0 != null) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER, Messages.getString("info.trace.tagmapping", Integer.toString(i), text(i), //$NON-NLS-1$
							tag[i], tag0));
				}
				tag[i] = tag0;
				continue;
			}
			// Ambiguous tags are left for the transformation rules; the others are reduced to their first tag.
			if (handler.isAmbiguous(tag[i])) {
				// Do nothing!
			} else {
				tag[i] = handler.first(tag[i]);
			}
		}
	}

	/**
	 * Computing the next index. This method skips the indexes that represents words which will be skipped.
	 * 
	 * @param index the first index.
	 * @return the next index.
	 */
	protected final int nextIndex(final int index) {
		int next = index + 1;
		// Without skips, or past the end, returns index+1 unchanged; callers must check the result
		// against size.
		if (!skip.isEmpty() && next < skip.size()) {
			for (; next < skip.size(); ++next) {
				if (!skip.get(next)) {
					break;
				}
			}
		}
		return next;
	}

	/**
	 * Compute the previous index. This method skips the indexes that represents words which will be skipped.
	 * 
	 * @param index the first index.
	 * @return the previous index
	 */
	protected final int prevIndex(final int index) {
		// Previous index.
		int next = index - 1;
		if (!skip.isEmpty() && next < skip.size()) {
			// Can return -1 when every earlier token is skipped; callers must test for a negative
			// index.
			for (; next >= 0; --next) {
				if (!skip.get(next)) {
					break;
				}
			}
		}
		return next;
	}

	/**
	 * Returns the transformation rule with highest priority satisfies the conditions:<br>
	 * - The tag of spread token is <var>from</var>; and<br>
	 * - Either the tag, or the text of the neighbouring token matches the given context.<br>
	 * The to-tag of result rule is refined tag.
	 * 
	 * <p>
	 * The tag of the spread token will be transformed into the refined tag by the result rule.
	 * </p>
	 * 
	 * @param from The tag before transformation.
	 * @param previous1 The context on tag.
	 * @param previous2 The context on text.
	 * @return The transformation rule with highest priority satisfies the given conditions.
	 */
	protected final UnsupervisedRule<T> rule(final T from, final UnsupervisedRule.Context<?> previous1,
			final UnsupervisedRule.Context<?> previous2) {
		final UnsupervisedRule<T> r1 = book.get(new UnsupervisedRule.Condition<T>(previous1, from));
		final UnsupervisedRule<T> r2 = book.get(new UnsupervisedRule.Condition<T>(previous2, from));
		// A missing rule gets the lowest priority.
		final int p1 = r1 == null ? Integer.MAX_VALUE : r1.priority();
		final int p2 = r2 == null ? Integer.MAX_VALUE : r2.priority();
		// On equal priority the text-context rule r2 wins over the tag-context rule r1.
		return p1 < p2 ? r1 : r2;
	}
}
