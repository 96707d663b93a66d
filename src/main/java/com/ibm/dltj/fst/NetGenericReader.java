package com.ibm.dltj.fst;

/**
 * Just the read-only transition features of the {@link NetGeneric} class,
 * working on a given table. Out-of-range indices are not checked.
 */

final class NetGenericReader
  implements NetGenericReadOnly
{
  public static final String COPYRIGHT = "\n\n(C) Copyright Example Vendor Inc. 2003, 2009.\n\n";

  /** For enumerating indices that should not be used for branching. */
  static final int INDEX_UNMAPPED = 1;

  /** Minimization algorithm iterator initialization */
  static final int INDEX_DONE = 0;

  final NetCompact_Table table;

  final int max_index;
  final int first_link_index;

  int first_base;

  NetGenericReader(NetCompact_Table table,
                   int max_index,
                   int first_link_index,
                   int first_base)
  {
    // The table is shared, not copied, so writes through it show up here.
    this.table = table;

    this.max_index = max_index;
    this.first_link_index = first_link_index;
    this.first_base = first_base;
  }

  void updateFirstBase(int new_first_base) {
    // Updated after the root moves, so that getEntry starts from the current root.
    first_base = new_first_base;
  }

  /**
   * The lowest index that contains a link pointer (which is also the lowest
   * index used for branching).
   */

  public final int getFirstLinkIndex() {
    return first_link_index;
  }

  /**
   * Maximum number of entries. This is the number of choices plus one, since
   * number zero means end of string.
   */

  public final int getMaxIndex() {
    return max_index;
  }

  public final int getSize() {
    return table.getSize();
  }

  public final int getLastBase() {
    // The highest base whose cells base+1 to base+max_index-1 stay inside the table.
    return getSize() - getMaxIndex();
  }

  public final boolean transitionPresent(int node, int index) {
    // A max_index of -1 turns off the upper bound in this check.
    assert (index >= INDEX_UNMAPPED && (max_index == -1
                                        || index < max_index));

    // A cell belongs to this node only if the character stored there equals its index, since nodes
    // share interleaved cells.
    return table.getChar(node + index) == index;
  }

  public final int transitionValue(int node, int index) {
    assert transitionPresent(node, index);

    return table.getLink(node + index);
  }

  /* Utility functions for store users. */

  public final int getEntry(NetGeneric.IndexIterator iterator) {
    // An empty network has a first_base of BASE_EMPTY.
    int state = first_base;

    int index;
    // The iterator yields link indices first. An index below first_link_index is a final value
    // index, and INDEX_DONE is 0, which ends the walk.
    for( index = iterator.first(); index >= first_link_index;
         index = iterator.next() ) {
      if( !transitionPresent(state, index) )
        return VALUE_NOT_PRESENT;

      state = transitionValue(state, index);
    }
    // A final value index, if any, follows the links.
    if( index != INDEX_DONE ) {
      if( !transitionPresent(state, index) )
        return VALUE_NOT_PRESENT;

      // After a value index, the result is the stored value, not a node.
      state = transitionValue(state, index);
    }

    return state;
  }

  /* Get all links from a state. */

  public final int gatherNodeLinks(int node,
                              int[] linksReturn, int startingOffset)
  {
    int offset = startingOffset;

    for( int index = first_link_index;
         index < max_index; ++index )
      if( transitionPresent(node, index) )
        linksReturn[offset++] = index;

    // Returns the number of indices written; the caller must size the array, for example with
    // gatherNodeLinksCount.
    return offset-startingOffset;
  }

  public final int gatherNodeLinksCount(int node) {
    int count = 0;

    for( int index = first_link_index;
         index < max_index; ++index )
      if( transitionPresent(node, index) )
        ++count;

    return count;
  }

  public final int[] gatherNodeLinks(int node) {
    int[] links = new int[gatherNodeLinksCount(node)];

    gatherNodeLinks(node, links, 0);

    return links;
  }

  /** The base of the root node. */
  public int first_base() {
    return first_base; }

  public boolean isEmpty() {
    return first_base == BASE_EMPTY;
  }
}
