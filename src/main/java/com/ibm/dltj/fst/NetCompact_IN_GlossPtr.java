package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossReader;
import com.ibm.dltj.Messages;

import java.io.DataInput;
import java.io.IOException;

/**
 * Inner node having a pointer for a gloss ({@literal innerGloss}).
 * 
 * This node takes its transitions from a copy of another node and adds
 * a transition by the gloss character (3) carrying the gloss.
 */
class NetCompact_IN_GlossPtr extends NetCompact_IntermediateNode {
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Acme Widgets 2003, 2009." + "\n\n";
	}

	/** The link to node to take the transitions from */
	private final int link;
	/** The gloss of the nodes leading from the child. */
	private final int gloss;
	/** The child our transitions should be taken from */
	private NetCompact_IntermediateNode child = null;
	
	/**
	 * Load a INGlossPtr
	 * @param dataIn the stream to load from
	 * @throws IOException
	 */
	public NetCompact_IN_GlossPtr(DataInput dataIn) throws DLTException, IOException {
		this.link = dataIn.readInt();
        this.gloss = GlossReader.decode_ordinal(dataIn.readInt());
	}

	/**
	 * Clone Constructor
	 */
	private NetCompact_IN_GlossPtr(NetCompact_IN_GlossPtr other) {
		this.gloss = other.gloss;
		this.link = other.link;
		// The child is deep-cloned so that adding transitions to the copy never changes the
		// original.
		if(other.child != null)
			this.child = (NetCompact_IntermediateNode) other.child.clone();
}

	/**
	 * @see NetCompact_IntermediateNode#clone()
	 */
	@Override
	public Object clone() {
		return new NetCompact_IN_GlossPtr(this);
	}

	@Override
	public void markReachable(NetCompact_IntermediateNode[] origNet) {
		if(!reachable) {
			super.markReachable(origNet);
			// child is null until applyChildFeatures runs, so this throws NullPointerException if
			// it is called earlier.
			child.markReachable(origNet);
		}
	}

	@Override
	public boolean addTransition(int character, int linkTo, NetCompact_IntermediateNode[] origNet) throws DLTException {
		// a transition on the gloss character is refused, this node already has one.
		if(character == 3) return false;

		// If the child wasn't initialized yet - do it.
        applyChildFeatures(origNet);

		// The transition goes to the private clone, not to origNet[link].
		return child.addTransition(character, linkTo, origNet);
	}

	@Override
	public int getMaxSize() {
		return child.getMaxSize();
	}


	@Override
	public void applyChildFeatures(NetCompact_IntermediateNode[] origNet)
			throws DLTException {
		if(child != null) return;
		// The clone gets a spare slot that the gloss transition below fills.
		child = (NetCompact_IntermediateNode) origNet[link].clone();
		// Failure means the target node already has a gloss transition, which the dictionary
		// format does not allow.
		if(!child.addTransition(3, gloss, origNet)) {
			throw new DLTException(Messages.getString("error.dict.format"));
		}
	}

	@Override
	public void assignLinks(NetGenericFullAccess NGFA, NetCompact_IntermediateNode[] origNet) {
		child.assignLinks(NGFA, origNet);
	}

	@Override
	public int getLink(NetCompact_IntermediateNode[] origNet) {
		return child.getLink(origNet);
	}

	@Override
	public void fitInArray(NetCompact_Builder netCompact) throws DLTException {
		child.fitInArray(netCompact);
	}

	@Override
	public void remapCharacters(CharacterMap map) {
		if(child != null)
			child.remapCharacters(map);
		
	}

	@Override
	public long getWeight() {
		return child.getWeight();
	}
	
}
