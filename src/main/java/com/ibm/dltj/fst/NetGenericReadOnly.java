package com.ibm.dltj.fst;

/**
 * Defines the read-only {@link NetGeneric} features.
 */

public interface NetGenericReadOnly {

  /**
   * Read-only view of the transition table.
   */
  static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor Inc. 2003, 2009.\n\n";

  /** For enumerating unassigned base pointers. */
  static final int INDEX_UNASSIGNED = 0;
  /** For enumerating indices that should not be used for branching. */
  static final int INDEX_UNMAPPED = 1;

  /** Minimization algorithm iterator initialization */
  static final int INDEX_DONE = 0;

  /** <tt>getEntry()</tt> flag */
  static final int VALUE_NOT_PRESENT = -1;

  /** Marks the end of a set of bases */
  static final int BASE_EMPTY = -1;

  /**
   * The base of the root node.
   */
  int first_base();

  /**
   * Returns whether the network is completely empty (with no states at all).
   */
  boolean isEmpty();

  /**
   * The lowest index that contains a link pointer (which is also the lowest
   * index used for branching).
   */
  int getFirstLinkIndex();

  /**
   * Maximum number of entries. This is the number of choices plus one, since
   * number zero means end of string.
   */
  int getMaxIndex();

  /**
   * Indices run from INDEX_UNMAPPED up to, but not including, getMaxIndex().
   */
  boolean transitionPresent(int base,int index);
  /**
   * Valid only where transitionPresent is true. For a link index the result is the target base.
   */
  int transitionValue(int base,int index);

  /**
   * Return the subnode addressed by traveling from a local node via a sequence
   * of integer steps from a <tt>NetGeneric.IndexIterator</tt>.
   *
   * @param iterator non-terminated self-fetching
   *        <tt>NetGeneric.IndexIterator</tt>
   * @return <tt>int</tt> pointing to the final state, or <tt>VALUE_NOT_PRESENT</tt>
   */
  int getEntry(NetGeneric.IndexIterator iterator);

  /**
   * Get all transitions from a state, represented as an <tt>int[]</tt>.
   *
   * @param base states to be referenced
   */
  int[] gatherNodeLinks(int base);

  /**
   * Find the number of valid links.
   *
   * @param base starting node
   */
  int gatherNodeLinksCount(int base);

  /**
   * Get all links from a state, using an existing <tt>int[]</tt>.
   *
   * @param base starting node
   * @param links input array (assume that it is large enough)
   * @param offset starting offset for matches
   */
  int gatherNodeLinks(int base,int[] links,int offset);
}
