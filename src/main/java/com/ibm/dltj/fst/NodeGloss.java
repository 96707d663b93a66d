/*
 * Implements a gloss-carrying node on top of NodeBaseGloss: copy shares the other node's gloss,
 * the restricted lookup always fails and add always throws.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

import java.text.CharacterIterator;

/** Final node without outgoing transitions, with the gloss attached.
 */
public class NodeGloss extends NodeBaseGloss implements WritableNode {

	/** Copyright statement retrieval method */
	static String getCopyright() {
		return "\n\n(C) Copyright Example Vendor 2003, 2009.\n\n";
	}

	/** Default constructor */
	public NodeGloss() {
		super();
	}

	/** Constructor */
	NodeGloss(int size_guess) {
		super();
	}

	public void copy(Node other) {
		if (other instanceof NodeGloss) {
			this.gloss = ((NodeGloss)other).gloss;
		}
		else throw new IllegalArgumentException(Messages.getString("cannot.copy")); 
	}

	public Node nextRestricted(CharacterIterator text, int max_length) { 
		return null; 
	}

	public int add(CharacterIterator in, int count, int hint, Node out) throws DLTException {
		throw new DLTException(Messages.getString("wrong.node")); 
	}

	/**
	 * Type 5; NodeHashIndex writes only the block-spread index of this node's gloss collection.
	 */
	public int getType() {
		return 5;
	}
}
