package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;

/**
 * The intermediate representation of a node.
 */
abstract class NetCompact_IntermediateNode extends NetCompact_Consts implements Comparable {
	static String getCopyright() {
		return "\n\n" + "(C) Copyright Acme Widgets 2003, 2009." + "\n\n";
	}

        /**
         * This matches the single spare slot the NetCompact_IN_Chars clone constructor allocates.
         */
        static final int MAX_ADDED_TRANSITIONS = 1;
	
	/**
	 * Whether we got here.
	 */
	public boolean reachable = false;
	
	/**
	 * These multipliers are used to compare INs according to their
	 * weight.
	 */
	static final long WEIGHT_MUL_SIZE = 0x10000000L;
	/**
	 * Each factor leaves room for the terms below it, so size dominates maximum size, and maximum
	 * size dominates biggest character, as long as those fit in 16 bits.
	 */
	static final long WEIGHT_MUL_MAXSIZE = 0x00010000L;
	static final long WEIGHT_MUL_BIGGESTCHAR = 0x00000001;
	
	public abstract Object clone();
	
	/**
	 * Marks itself and the nodes immediately under it as reachable.
	 *
	 */
	public void markReachable(NetCompact_IntermediateNode[] origNet) {
		reachable = true;
	}

	public abstract void remapCharacters(CharacterMap map);
	
	public abstract boolean addTransition(int character, int link, 
		NetCompact_IntermediateNode origNet[]) throws DLTException;
	
	public void applyChildFeatures(NetCompact_IntermediateNode origNet[]) throws DLTException 
	{ 
		// the default is nothing 
	}
	
	public int getMaxSize() { return 0; }
	public void fitInArray(NetCompact_Builder netCompact) throws DLTException { }
	public void assignLinks(NetGenericFullAccess NGFA, NetCompact_IntermediateNode origNet[]) { }
	
	public abstract int getLink(NetCompact_IntermediateNode origNet[]);
	
	public abstract long getWeight();
	
	/** 
	 * {@inheritDoc}
	 */
	public int compareTo(Object o) {
		// The order is reversed so that heavier nodes sort first.
		long d = ((NetCompact_IntermediateNode)o).getWeight() - getWeight();
		// The long difference is reduced to a sign, because casting it to int could overflow.
		return d>0?1:(d==0?0:-1);
	}

}
