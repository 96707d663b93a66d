/*
 * Holds the state that both merger variants share: the automaton, a minimizer, a stack of nodes
 * whose loop is still open, and a visit counter. integrateNode uses the lowest pending counter
 * that a node's children reached to decide whether the node is finished, still inside an open
 * loop, or the head of a loop. minimizeLoop pops that loop's nodes and passes them to the
 * minimizer.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class NetGenericMergerBase
{
	/**
	 * Marks an absent transition or a failed reservation.
	 */
	static final int VALUE_NOT_PRESENT = -1;
	static final int BASE_EMPTY = -1;

	static String getCopyright()
	{
		return "\n\nLicensed Materials - Property of Example Vendor\nASW16ZZ\n(C) Copyright Example Vendor Inc. 2003, 2009. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n";
	}

	final NetGenericMinimizer minimizer;
	final NetGenericFullAccess fsa;

	ArrayList<Utils.ModifiableIntPair> stack;
	int index_counter;

	NetGenericMergerBase(NetGenericFullAccess fsa, NetGenericMinimizer min)
	{
		stack = new ArrayList<Utils.ModifiableIntPair>();
		this.fsa = fsa;
		minimizer = min == null ? new NetGenericMinimizer(fsa) : min;
	}

	Utils.ModifiableIntPair peek()
	{
		int size = stack.size();
		return stack.get(size - 1);
	}

	Utils.ModifiableIntPair pop()
	{
		int size = stack.size();
		return stack.remove(size - 1);
	}


	final void integrateNode(Utils.ModifiableIntPair source,
			int minLoopIndex,int counter)
	{

		// No child reached a node still on the stack, so this node is finished: it leaves the
		// stack alone and is attached directly.
		if (minLoopIndex > counter)
		{
			assert peek() == source;
			pop();
			source.l = fsa.attachNonloopingNode(source.l);
			source.r = Integer.MAX_VALUE;
		} else if (minLoopIndex < counter)
		{
			source.r = minLoopIndex;
		}
		else
		{
			// Equal means this node heads the loop; everything above it on the stack belongs to
			// the loop and is minimized together.
			source.l = minimizeLoop(source.l);
			source.r = Integer.MAX_VALUE;
		}
	}

	final int minimizeLoop(int destinationParent)
	{
        HashMap map = new HashMap();
		List list = new ArrayList();
		Utils.ModifiableIntPair u;
		// Pops until the head node; every popped index maps to the same shared list in map.
		do {
			u = pop();
			list.add(u);
			map.put(new Integer(u.l), list);
		} while (u.l != destinationParent);
		try
		{
			destinationParent = minimizer.minimizeLoop(destinationParent, map);
		}
		catch (AssertionError e)
		{
			destinationParent = minimizer.minimizeLoop(destinationParent, map);
		}
		return destinationParent;
	}
}
