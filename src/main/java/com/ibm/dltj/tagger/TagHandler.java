package com.ibm.dltj.tagger;

/**
 * Interface for a provider class which offers information of a particular tag
 * set and allows for tag manipulation. Implementations must provide a start and
 * a final tag used internally to mark the begin and the end of a sequence.
 */
public interface TagHandler<T> {

	/** The COPYRIGHT statement. */
	public static final String COPYRIGHT = "\n" + "\n"
			+ "(C) Copyright Acme Software 2003, 2009.\n" + "\n";

	/**
	 * Get the type of T, that is, the class of the "tag elements". For example,
	 * in first-order HMM tagging, this method would return
	 * <code>String.class</code>.
	 * 
	 * @return The type (java.lang.Class) of T.
	 */
	Class<?> getType();

	/**
	 * Get the starting tag object. This marks the begin of a tag sequence.
	 * 
	 * @return the start tag.
	 */
	T getStartTag();

	/**
	 * Get the final tag object. This marks the end of a tag sequence.
	 * 
	 * @return the final tag.
	 */
	T getFinalTag();

	/**
	 * Get the unknown tag object.
	 * 
	 * @return the unknown tag.
	 */
	T getUnknownTag();

	/**
	 * Decides whether or not the given tag is "ambiguous".
	 * 
	 * @param tag
	 *            The tag to check.
	 * @return <code>true</code>, if <code>tag</code> is ambiguous,
	 *         <code>false</code> otherwise.
	 */
	boolean isAmbiguous(T tag);

	/**
	 * Split the given tag into single parts if it is ambiguous. In particular,
	 * if the given <code>tag</code> is ambiguous, this call will return each
	 * array element containing only one part of the ambiguous tag.
	 * 
	 * @param tag
	 *            The tag to split.
	 * @return The (array of) parts of the tag, in any particular order.
	 */
	T[] split(T tag);

	/**
	 * Return the first portion of a tag. If the tags is not ambiguous, then
	 * <code>tag</code> is returned. This is variant of the <code>split</code>
	 * method which returns only one specific element of the array.
	 * 
	 * @param tag
	 *            The tag.
	 * @return The first part of the given tag or <code>tag</code> itself.
	 * 
	 * @see TagHandler#split(Object)
	 */
	T first(T tag);

	/**
	 * Return the last portion of a tag. If the tags is not ambiguous, then
	 * <code>tag</code> is returned. This is variant of the <code>split</code>
	 * method which returns only one specific element of the array.
	 * 
	 * @param tag
	 *            The tag.
	 * @return The last part of the given tag or <code>tag</code> itself.
	 * 
	 * @see TagHandler#split(Object)
	 */
	T last(T tag);

	/**
	 * Choose one portion of the given tag, possibly draw a random one.
	 * 
	 * @param tag
	 *            The tag to select from.
	 * @return the selector tag.
	 */
	T selectRandom(T tag);

	/**
	 * Create a tag instance from the specified string
	 * 
	 * @param description
	 *            The string describing the tag.
	 * @return A tag value.
	 */
	T parse(final String description);

	/**
	 * Create a tag instance from the specified string array. Use this method to
	 * construct ambiguous tags.
	 * 
	 * @param parts
	 *            The array of strings describing the tag.
	 * @return A tag value.
	 * 
	 * @see TagHandler#parse(String)
	 */
	T parse(final String[] parts);

	/**
	 * Decide whether or not one tag is contained in another, for example
	 * whether the string representation of tag <code>part</code> is part of
	 * tag <code>container</code>.
	 * 
	 * @param container
	 *            The container.
	 * @param part
	 *            The part to check for.
	 * @return <code>true</code>, if <code>container</code> contains the
	 *         given <code>part</code>, <code>false</code> otherwise.
	 */
	boolean contains(T container, T part);

	/**
	 * Return a string representation of the given tag's value. Usually this
	 * implementation should behave in the opposite way of the
	 * <code>parse</code> method.
	 * 
	 * @param tag
	 *            The tag.
	 * @return String representation of the tag.
	 */
	String toString(T tag);
}
