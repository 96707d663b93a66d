package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/**
 * An abstract base class for nodes holding a list of transitions.
 */
abstract class TransitionList implements WritableNode {
    static String getCopyright() {
	return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
    }
    
    public char[] inChar;
    public Node[] outNode;
    /**
     * Number of slots in use. The arrays may be longer, because capacity is rounded up to an even
     * number.
     */
    transient int size = 0;
    
    /** Construct an array of transitions of a given <code>capacity</code>.
     * @param capacity the number of elements in the array.
     */
    TransitionList(final int capacity) {
	super();
	size = 0;
	inChar = new char[capacity];
	outNode = new Node[capacity];
    }
    
    /**
     * Get the number of transitions from this node.
     *
     * @return The number of transitions from this node.
     */
    public final int num_trans() {
	return size;
    }
    
    /**
     * Get the destination Node for an incoming transition character.
     *
     * @param idx The index of the transition to be taken.
     * @return A reference to the destination Node.
     */
    public final Node get_trans(final int idx) {
	// An index outside 0 to size - 1 yields null rather than an exception; get_char likewise
	// yields '\0'.
	return (idx>=0 && idx<size) ? outNode[idx] : null;
    }
    
    /**
     * Get the character associated with a transition.
     *
     * @param idx The index of the transition
     * @return The character associated with that transition or '\0'
     *         if there is no such character.
     */
    public final char get_char(final int idx) {
	return (idx>=0 && idx<size) ? inChar[idx] : '\0';
    }
    
    /**
     * Get a string for the transitions.
     *
     * @param idx The index of the transition.
     * @return A string for the character.
     */
    public final String get_chars(final int idx) {
	return "" + get_char(idx);
    }
    
    /**
     * Set the destination Node for an incoming transition character.
     *
     * @param idx The index of the transition
     * @param node A reference to the destination Node
     */
    public final void set_trans(final int idx, final Node node) {
	if (idx>=0 && idx<size) outNode[idx] = node;
    }
    
    /**
     * Add a single character transition to the node, taking the current
     * character of the iterator and advancing it.
     *
     * @param exp The dictionary string iterator
     * @param num_left The number of characters left to be added
     * @param end_char_clause The end of word flag
     * @param dest The destination Node for the completed string
     * @return the number of characters left to be added
     */
    public final int add(final CharacterIterator exp, int num_left,
	    final int end_char_clause, final Node dest)
	    throws DLTException {
	// num_left must be positive; zero or less is rejected before the iterator moves.
	if (num_left <= 0)
	    throw new IllegalArgumentException(Messages
		    .getString("length.nonpositive")); //$NON-NLS-1$
	addChar(exp.current(), end_char_clause, dest);
	exp.next();
	// clause 0x40000000 leaves the count unchanged
	if (end_char_clause != 1073741824)
	    num_left--;
	return num_left;
    }
    
    /**
     * For example, 5 becomes 6 and 6 stays 6.
     */
    private int ceil_x_size(final int value) {
	/* round value up to an even number */
	return (value + 1) & ~1;
    }
    
    /**
     * Expand the array by one element, splitting at the specified index.
     *
     * @param idx index
     */
    public final void addOne(final int idx) {
	// idx may range from 0 to size. Afterwards slot idx holds a stale or empty entry that the
	// caller must fill.
	if (outNode.length == size) {
	    // full; reallocate
	    final int new_size = ceil_x_size(size + 1);
	    char[] new_inChar = inChar;
	    inChar = new char[new_size];
	    System.arraycopy(new_inChar, 0, inChar, 0, idx);
	    System
		    .arraycopy(new_inChar, idx, inChar, idx + 1, size
			    - idx);
	    Node[] new_outArray = outNode;
	    outNode = new Node[new_size];
	    System.arraycopy(new_outArray, 0, outNode, 0, idx);
	    System.arraycopy(new_outArray, idx, outNode, idx + 1,
		    size - idx);
	} else {
	    // not full; fallback on low-level copy
	    System.arraycopy(inChar, idx, inChar, idx + 1, size - idx);
	    System.arraycopy(outNode, idx, outNode, idx + 1, size - idx);
	}
	size += 1;
    }
    
    /**
     * Contract the array by one element, removing the selected index.
     *
     * @param idx index
     */
    public final void removeOne(final int idx) {
	// Capacity follows the even rounding of the new size. For example, 5 entries in 6 slots become
	// 4 in 4 slots, while 4 in 4 slots only shift down, since 3 rounds to 4.
	final int new_size = ceil_x_size(size - 1);
	if (outNode.length != new_size) {
	    // capacity differs from the rounded size; reallocate
	    char[] new_inArray = inChar;
	    inChar = new char[new_size];
	    System.arraycopy(new_inArray, 0, inChar, 0, idx);
	    System.arraycopy(new_inArray, idx + 1, inChar, idx,
		    size - idx - 1);
	    Node[] new_outArray = outNode;
	    outNode = new Node[new_size];
	    System.arraycopy(new_outArray, 0, outNode, 0, idx);
	    System.arraycopy(new_outArray, idx + 1, outNode, idx,
		    size - idx - 1);
	} else {
	    // shuffle down
	    System.arraycopy(inChar, idx + 1, inChar, idx, size - idx
		    - 1);
	    System.arraycopy(outNode, idx + 1, outNode, idx, size - idx
		    - 1);
	}
	size -= 1;
    }
    
    /**
     * Get the number of characters covered by this node.
     *
     * @return <code>1</code> as this is a single-character node.
     */
    public final int num_chars() {
	return 1;
    }
    
    /**
     * Copy the transitions of another list or table node into this one.
     *
     * @param dest The node to copy from
     */
    public void copy(final Node dest) throws DLTException {
	// Start empty so addChar appends every copied transition afresh.
	size = 0;
	if (dest instanceof TransitionList) {
	    int asize = dest.num_trans();
	    for (int i = 0; i < asize; i++) {
		// This is the clause that add treats as leaving the count unchanged.
		addChar(dest.get_char(i),
			1073741824, dest.get_trans(i));
	    }
	} else if (dest instanceof NodeTable) {
	    // Arrays are sized exactly to the table's transition count and filled by scanning every
	    // char code, so entries come out in ascending code order.
	    size = dest.num_trans();
	    inChar = new char[size];
	    outNode = new Node[size];
	    int i = 0;
	    for (int c = 0; c < 65536; c++) {
		Node trans = dest.get_trans(c);
		if (trans != null) {
		    inChar[i] = dest.get_char(c);
		    outNode[i++] = trans;
		}
	    }
	} else {
	    throw new IllegalArgumentException(Messages
		    .getString("cannot.copy")); //$NON-NLS-1$
	}
    }
    
    /**
     * Advance to the next node, if the depth is greater than zero.
     * If the depth is 0 or less then return <code>null</code>.
     *
     * @param exp The iterator for the expression
     * @param depth The depth we want to advance to
     * @return The appropriate node or <code>null</code>
     */
    public Node nextRestricted(final CharacterIterator exp,
	    final int depth) {
	return (depth > 0) ? next(exp) : null;
    }
    
    /**
     * Not supported by transition lists.
     * 
     * @param c The character to remove from this node
     * @throws DLTException always
     */
    public Node dupRemoveChar(final char c) throws DLTException {
	throw new DLTException(Messages.getString("cannot.dupremove")); //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.ibm.dltj.fst.Node#deallocate()
     */
    public void deallocate() {
	// by default, does nothing
    }
    
    /* (non-Javadoc)
     * @see com.ibm.dltj.fst.WritableNode#dispose()
     */
    public void dispose() {
	// by default, does nothing
    }
}
