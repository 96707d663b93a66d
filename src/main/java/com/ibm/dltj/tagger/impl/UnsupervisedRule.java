package com.ibm.dltj.tagger.impl;

/**
 * A transformation rule is a triple as below:
 * 
 * <pre>
 * (l, x, y)
 * </pre>
 * 
 * Where:
 * <dl>
 * <dt><var>l</var></dt>
 * <dd>the name of context; and</dd>
 * <dt><var>x, y</var></dt>
 * <dd>the tags, which means that a token whose tag is: <var>x</var> will be re-tagged with the tag: <var>y</var>,
 * if and only if, the condition: <var>l</var> is true.</dd>
 * </dl>
 * A set of rules is a initial transformation rule book.
 * 
 * @param <T> the class of tag.
 */
class UnsupervisedRule<T> {
	// ///////////////////////////////////////////////////////////////////////////////
	// Fields.
	// ///////////////////////////////////////////////////////////////////////////////
	private final Condition<T> condition;

	private final T predicate;

	/**
	 * Smaller values win: the tagger picks and applies rules in ascending priority.
	 */
	private final int priority;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2009.\n\n";
	}

	/**
	 * Constructor.
	 * 
	 * @param condition condition.
	 * @param predicate predicate.
	 * @param priority priority
	 */
	public UnsupervisedRule(final Condition<T> condition, final T predicate, final int priority) {
		this.condition = condition;
		this.predicate = predicate;
		this.priority = priority;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Accessors.
	// ///////////////////////////////////////////////////////////////////////////////
	/**
	 * Get the condition.
	 * 
	 * @return the condition.
	 */
	public Condition<T> condition() {
		return condition;
	}

	/**
	 * Get the predicate.
	 * 
	 * @return the predicate.
	 */
	public T predicate() {
		return predicate;
	}

	/**
	 * Get the priority.
	 * 
	 * @return the priority.
	 */
	public int priority() {
		return priority;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Rule[#").append(priority).append("] ");
		// Reads as "chi->predicate because location=feature", e.g. "Rule[#3] X->Y because
		// prev-word=the".
		builder.append(condition.chi()).append("->").append(predicate);
		builder.append(" because ");
		final Context<?> context = condition.context();
		// Integer constants compared with an int unbox, so this compares values, not references.
		builder.append(context.location() == Context.NEXT_TOKEN ? "next-word"
				: context.location() == Context.PREVIOUS_TOKEN ? "prev-word"
						: context.location());
		builder.append("=").append(context.feature());
		builder.trimToSize();
		return builder.toString();
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Terms.
	// ///////////////////////////////////////////////////////////////////////////////
	/**
	 * A condition is a pair:
	 * <p>
	 * <code>(l, x)</code>
	 * </p>
	 * Where: <var>l</var> is a context, <var>x</var> is a tag.
	 * 
	 * @param <T> the class of x.
	 */
	static final class Condition<T> extends Pair<Context<?>, T> {
		// ///////////////////////////////////////////////////////////////////////////////
		// Constructors.
		// ///////////////////////////////////////////////////////////////////////////////
		/**
		 * Constructor.
		 * 
		 * @param context context of chi.
		 * @param chi chi.
		 */
		public Condition(final Context<?> context, final T chi) {
			super(context, chi);
		}

		// ///////////////////////////////////////////////////////////////////////////////
		// Accessors.
		// ///////////////////////////////////////////////////////////////////////////////
		/**
		 * Get the context.
		 * 
		 * @return the context.
		 */
		public Context<?> context() {
			// key holds the context and value holds the tag chi.
			return key;
		}

		/**
		 * Get the chi.
		 * 
		 * @return the chi.
		 */
		public T chi() {
			return value;
		}
	}

	/**
	 * A context is pair as below:
	 * <p>
	 * <code>(f, l)</code>
	 * </p>
	 * Where: <var>f</var> is a feature, <var>l</var> indicate the location from a spread text.
	 * 
	 * @param <F> class of feature.
	 */
	static final class Context<F> extends Pair<F, Integer> {
		/**
		 * The value of <var>l</var> which indicate that the location is the next token of the spread token.
		 */
		public static final Integer NEXT_TOKEN = 1;

		/**
		 * The value of <var>l</var> which indicate that the location is the previous token of spread token.
		 */
		public static final Integer PREVIOUS_TOKEN = -1;

		/**
		 * Constructor.
		 * 
		 * @param feature feature.
		 * @param location location.
		 */
		public Context(final F feature, final Integer location) {
			super(feature, location);
		}

		// ///////////////////////////////////////////////////////////////////////////////
		// Accessors.
		// ///////////////////////////////////////////////////////////////////////////////
		/**
		 * Get the feature.
		 * 
		 * @return the feature.
		 */
		public F feature() {
			return key;
		}

		/**
		 * Get the location.
		 * 
		 * @return the location.
		 */
		public int location() {
			// Unboxes the location, so a null location throws here.
			return value;
		}
	}
}
