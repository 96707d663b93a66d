package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.GlossReader;

import java.io.DataInput;
import java.io.IOException;

/**
 * An inner gloss ({@literal inGloss}).
 * 
 * This is a node whose only transition is by the gloss character (3),
 * carrying the gloss.
 */
class NetCompact_IN_Gloss extends NetCompact_IntermediateNode {
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Acme Widgets 2003, 2009." + "\n\n";
	}

	/** The gloss */
	private final int gloss;
	/** This is the offset in the array we want to copy to */
	private int pbase_in_array = -1;
	
	/**
	 * Load a INGloss
	 * @param dataIn the stream to load from
	 * @throws DLTException
	 * @throws IOException
	 */
	public NetCompact_IN_Gloss(DataInput dataIn) throws DLTException, IOException {
        // The stored ordinal is decoded once at load time, so gloss keeps the decoded value.
        gloss = GlossReader.decode_ordinal(dataIn.readInt());
	}

	/**
	 * Clone Constructor
	 */
	NetCompact_IN_Gloss(NetCompact_IN_Gloss other) {
		this.gloss = other.gloss;
	}

	/**
	 * @see NetCompact_IntermediateNode#clone()
	 */
	@Override
	public Object clone() {
		return new NetCompact_IN_Gloss(this);
	}

	@Override
	public int getMaxSize() {
		return 1;
	}

	@Override
	public boolean addTransition(int character, int link, NetCompact_IntermediateNode[] origNet) {
		return false;
	}

	@Override
	public void fitInArray(NetCompact_Builder netCompact) {
		// Reserves one cell at character 3 for the single gloss transition.
		this.pbase_in_array = netCompact.net.reserveFitForCopy(
			-1, 3, 1);
	}

	@Override
	public void assignLinks(NetGenericFullAccess NGFA, NetCompact_IntermediateNode[] origNet) {
		// Character 3 is below 4, so the gloss value is written as-is, not as a node offset.
		NGFA.setNodeCell(pbase_in_array, 3,  gloss);
	}

	@Override
	public int getLink(NetCompact_IntermediateNode[] origNet) {
		return pbase_in_array;
	}

	/**
	 * 268500995 = 0x10000000 (size 1) + 0x10000 (max size 1) + 3 (biggest char), matching the
	 * NetCompact_IN_Chars formula.
	 */
	@Override
	public long getWeight() {
		// weight of a single transition on character 3 with a max size of 1
		return 268500995L;
	}

	@Override
	public void remapCharacters(CharacterMap map) {
		// do nothing here
	}


	
}
