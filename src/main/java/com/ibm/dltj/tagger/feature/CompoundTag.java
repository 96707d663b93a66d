package com.ibm.dltj.tagger.feature;

/**
 * Interface for an ambiguous tag.
 * 
 */
public interface CompoundTag<T> extends Tag {
	
    /** The COPYRIGHT statement. */
    public static final String COPYRIGHT = "\n" +
    "\n" +
    "(C) Copyright Acme Software 2003, 2009.\n" +
    "\n";
    

	/**
	 * Joins the parts of an ambiguous tag in its string form, as in "NN_JJ"; parse splits on it,
	 * so a single tag name must not contain it.
	 */
	public static final String SEPARATOR = "_";


	/**
	 * Decide whether or not this tag is empty, that is without elements.
	 * 
	 * @return <code>true</code> if this tage is empty, <code>false</code>
	 *         otherwise.
	 */
	boolean isEmpty();

	/**
	 * Decide whether or not this CompoundTag contains the given
	 * <code>part</code>.
	 * 
	 * @param part
	 *            The part to find in this CompoundTag&rsquo;s content.
	 * @return <code>true</code>, if <code>part</code> in this
	 *         CompoundTag, <code>false</code> otherwise.
	 */
	boolean contains(Tag part);

	/**
	 * Decide wether or not this AmbiguousTag instance still is ambiguous that is,
	 * whether or not if this AmbiguousTag consists of multiple tags.
	 * 
	 * @return <code>true</code> if this CompoundTag still is ambiguous, <code>false</code>
	 *         otherwise.
	 */
	boolean isAmbiguous();

	/**
	 * Append given <code>tag</code> to this instance.
	 * 
	 * @param part
	 *            The tag to be appended.
	 */
	void add(Tag part);

	/**
	 * Splits up current ambiguous tag into several tags again and
	 * return them as an array.
	 * 
	 * @return The array o unambiguous tag values.
	 */
	Tag[] split();

	/**
	 * Answers the <em>first</em> part of this ambiguous tag. In the case of
	 * single-valued (unambiguous) tag, it already returns itself. For example,
	 * in POS tagging for arabic, the ambiguous tag <code>NN_JJ</code> returns
	 * <em>NN</em>, whereas the unambiguous tag <code>VB</code> returns
	 * <em>VB</em> itself.
	 * 
	 * @return This tag&rsquo;s 1st part.
	 */
	Tag first();

	/**
	 * Answers the <em>last</em> part of this ambiguous tag. In the case of
	 * single-valued (unambiguous) tag, it already returns itself. For example,
	 * in POS tagging for arabic, the ambiguous tag <code>NN_JJ</code> returns
	 * <em>JJ</em>, whereas the unambiguous tag <code>VB</code> returns
	 * <em>VB</em> itself.
	 * 
	 * @return This tag&rsquo;s nth part.
	 */
	Tag last();

	/**
	 * Select one part of this tag at random.
	 * 
	 * @return The selected part.
	 */
	Tag selectRandom();

}
