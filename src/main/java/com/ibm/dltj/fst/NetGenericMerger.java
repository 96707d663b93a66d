/*
 * Merges a trie of MergerNode objects into a NetGeneric automaton. For each pair of automaton node
 * and trie node it builds a new node whose labels are the union of both. Value labels below the
 * first link index are combined through the automaton's integer value manipulator, and link labels
 * recurse into the matching children. Visits are numbered and stored in loopMap and the inherited
 * stack, so shared or cyclic structure is merged once and closed cycles go to the minimizer
 * through integrateNode. Apply scans every label when the label range is small, and builds a
 * sorted union of the present labels when the range is 128 or more.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.Utils;

import java.util.HashMap;

/**
 * Merges a MergerNode trie into a NetGeneric FSA.
 */

public class NetGenericMerger extends NetGenericMergerBase
		implements
			NetGeneric.ChangeEncapsulator
{
	/**
	 * A MergerNode is a generic finite state machine model used to merge in
	 * new data.
	 * 
	 * Implementations of MergerNode must provide consistent implementations of
	 * {@link #hashCode()} and {@link #equals(Object)}, and should be in the
	 * form of a trie.
	 */
	public static interface MergerNode
	{
		/**
		 * @return true if the node should be copied and traversed.
		 * @throws DLTException 
		 */
		boolean startCopy() throws DLTException;

		/**
		 * Gather all link labels out of this node.
		 * 
		 * @return all result labels.
		 */
		int[] gatherLinks();

		/**
		 * Asked for every label; a true answer makes the merger take this node's side for that
		 * label.
		 */
		boolean transitionPresent(int k);

		/**
		 * Used only for value labels; the result is passed to integerValueMerge together with the
		 * automaton's current value.
		 */
		Object transitionValue(int k) throws DLTException;

		/**
		 * Used only for link labels; the result is merged with the automaton's target under the
		 * same label.
		 */
		MergerNode getTransition(int k) throws DLTException;

		/**
		 * Called once after all transitions of this node have been merged.
		 */
		void finalizeCopy();

		// ensure hashcode and equals are implemented!
		int hashCode();

		boolean equals(Object o);

		/**
		 * A class to represent an unchanged node from a NetGeneric in which the
		 * trie should be merged.
		 */
		public static class UnchangedNode implements MergerNode
		{
			final NetGeneric net;
			int node;

			public UnchangedNode(NetGeneric net, int node)
			{
				this.net = net;
				this.node = node;
			}

			public boolean startCopy() throws DLTException
			{
				return true;
			}

			public int[] gatherLinks()
			{
				// Link labels of the wrapped node, as the big merge path unions them with the
				// automaton node's links.
				return net.gatherNodeLinks(node);
			}

			public boolean transitionPresent(int k)
			{
				return net.transitionPresent(node, k);
			}

			public Object transitionValue(int k) throws DLTException
			{
				// Decodes the stored integer into the object form that integerValueMerge takes.
				return net.getIntegerValueManipulator().getObject(k,
						net.transitionValue(node, k));
			}

			public MergerNode getTransition(int k)
			{
				return new UnchangedNode(net, net.transitionValue(node, k));
			}

			public void finalizeCopy()
			{
			}

			/**
			 * Hash and equality use only the node index, so two wrappers of the same node match in
			 * loopMap whatever net they point to.
			 */
			public int hashCode()
			{
				final int prime = 31;
				int result = 1;
				result = prime * result + node;
				return result;
			}

			public boolean equals(Object obj)
			{
				if (this == obj) return true;
				if (obj == null) return false;
				if (getClass() != obj.getClass()) return false;
				final UnchangedNode other = (UnchangedNode) obj;
				if (node != other.node) return false;
				return true;
			}
		}
	}

	/**
	 * From this label count up, Apply switches to the path that lists present labels instead of
	 * probing every index.
	 */
	static final int LIST_THRESHOLD = 128;

	MergerNode rfsa;
    /**
     * Key is trie node plus automaton node; the value is the merged node's pair, which also marks
     * a pair already on the stack.
     */
    final HashMap<NodePair,Utils.ModifiableIntPair> loopMap;

	private static class NodePair
	{
		MergerNode node;

		int index;

		NodePair(MergerNode v, int index)
		{
			node = v;
			this.index = index;
		}

		public int hashCode()
		{
			return Utils.combineHash(node.hashCode(), index);
		}

		public boolean equals(Object o)
		{
			NodePair n = (NodePair) o;
			return index == n.index && node.equals(n.node);
		}

		public String toString()
		{
			return "(" + node + ", " + index + ")";
		}
	}

	NetGenericMerger(NetGenericFullAccess fsa, MergerNode rfsa)
	{
		super(fsa, null);
		this.rfsa = rfsa;
        loopMap = new HashMap<NodePair,Utils.ModifiableIntPair>();
	}

	NetGenericMerger(NetGenericFullAccess fsa, MergerNode rfsa,
			NetGenericMinimizer min)
	{
		super(fsa, min);
		this.rfsa = rfsa;
        loopMap = new HashMap<NodePair,Utils.ModifiableIntPair>();
	}

	/**
	 * Prepares the merger for another trie; loopMap and the visit counter restart, so numbering
	 * begins at 0.
	 */
	void reset(MergerNode rfsa)
	{
		this.rfsa = rfsa;
		loopMap.clear();
		index_counter = 0;
	}

	public int Apply(int startNode) throws DLTException
	{
		// With no trie to merge, the start node is returned untouched.
		if (rfsa == null) return startNode;

		assert loopMap.isEmpty();
		assert stack.isEmpty();

		// Example: with getMaxIndex 200, each node's labels are gathered rather than testing all
		// 199 indices twice.
		if (fsa.getMaxIndex() >= LIST_THRESHOLD)
			return mergeLoopRecursionBig(startNode, rfsa).l;

		return mergeLoopRecursion(startNode, rfsa).l;
	}

	/**
	 * Scratch label list reused across calls of the small path; it is resized per node.
	 */
	private int[] temp_trans_array = new int[8];

	final Utils.ModifiableIntPair mergeLoopRecursion(int nodeIndex, MergerNode rfsa)
			throws DLTException
	{
		Utils.ModifiableIntPair pair = loopMap.get(new NodePair(
				rfsa, nodeIndex));
		if (pair != null) return pair;

		// A trie node that declines copying keeps the automaton node as is, and the maximum
		// counter means it is treated as finished.
		if (!rfsa.startCopy()) return new Utils.ModifiableIntPair(nodeIndex,
				Integer.MAX_VALUE);

		int mi = fsa.getMaxIndex();
		// Makes room for up to mi-1 labels before the union of present labels is collected.
		temp_trans_array = Utils.assureIntArrayRoom(temp_trans_array, mi, 2, 1);
		int c = 0;
		for (int k = 1; k < mi; k++)
		{
			if (fsa.transitionPresent(nodeIndex, k)
					|| rfsa.transitionPresent(k))
			{
				temp_trans_array[c++] = k;
			}
		}

		// The new node is reserved with room for every label present on either side.
		int newNode = fsa.reserveFitForTrans(temp_trans_array, c);

		int counter = index_counter++;
		pair = new Utils.ModifiableIntPair(newNode, counter);
		loopMap.put(new NodePair(rfsa, nodeIndex), pair);
		// A failed reservation is recorded in loopMap and returned as finished, so no children are
		// merged for it.
		if (pair.l == -1)
		{
			pair.r = Integer.MAX_VALUE;
			return pair;
		}

		stack.add(pair);

		// Above this node's own counter; only a child still on the stack lowers it.
		int minLoopIndex = counter + 1;

		for (int k = 1; k < mi; k++)
		{
			int ln = -1;
			boolean fsaPresent = fsa.transitionPresent(nodeIndex, k);
			if (fsaPresent) ln = fsa.transitionValue(nodeIndex, k);

			boolean rfsaPresent = rfsa.transitionPresent(k);
			// Labels present only in the automaton keep their old value or target.
			if (fsaPresent && !rfsaPresent)
			{
				fsa.setNodeCell(newNode, k, ln);
			} else if (rfsaPresent)
			{
				// For value labels, ln is -1 when the automaton lacks the label, and the merge
				// works from that.
				if (k < fsa.getFirstLinkIndex())
				{
					fsa.setOrFree(newNode, k, fsa
							.getIntegerValueManipulator().integerValueMerge(k,
									ln, rfsa.transitionValue(k)));
				} else
				{
					// For link labels, ln may be -1 as well, so the trie child is merged against
					// an absent automaton node.
					Utils.ModifiableIntPair subWord = mergeLoopRecursion(ln, rfsa
							.getTransition(k));
					minLoopIndex = Math.min(minLoopIndex, subWord.r);
					fsa.setOrFree(newNode, k, subWord.l);
				}
			}
		}

		rfsa.finalizeCopy();

		// The lowest counter reached decides whether this node is finished, inside an open loop,
		// or the head of one.
		integrateNode(pair, minLoopIndex, counter);

		return pair;
	}

	final Utils.ModifiableIntPair mergeLoopRecursionBig(int nodeIndex, MergerNode rfsa)
			throws DLTException
	{
		Utils.ModifiableIntPair pair = loopMap.get(new NodePair(
				rfsa, nodeIndex));
		if (pair != null) return pair;

		if (!rfsa.startCopy()) return new Utils.ModifiableIntPair(nodeIndex,
				Integer.MAX_VALUE);

		/* build union of rfsa links and fsa links */

		int c = 0;
		// Value labels lie below this index and are probed one by one; links are gathered instead.
		int fli = fsa.getFirstLinkIndex();
		for (int k = 1; k < fli; k++)
		{
			if (fsa.transitionPresent(nodeIndex, k)
					|| rfsa.transitionPresent(k))
			{
				c++;
			}
		}
		// Sized for the value labels counted above plus the automaton node's links, which fill the
		// slots from c on.
		int temp[] = new int[c + fsa.gatherNodeLinksCount(nodeIndex)];
		c = 0;
		for (int k = 1; k < fli; k++)
		{
			if (fsa.transitionPresent(nodeIndex, k)
					|| rfsa.transitionPresent(k))
			{
				temp[c++] = k;
			}
		}
		/* this call collects the node's links into temp starting at position c */
		fsa.gatherNodeLinks(nodeIndex, temp, c);
		// Adds the trie node's links to the list, so trans_array holds each label present on
		// either side once.
		int[] trans_array = Utils.mergeSortedIntSets(temp, rfsa.gatherLinks());

		int newNode = fsa.reserveFitForTrans(trans_array, trans_array.length);
		int counter = index_counter++;
		pair = new Utils.ModifiableIntPair(newNode, counter);
		loopMap.put(new NodePair(rfsa, nodeIndex), pair);
		// Same failed-reservation handling as the small path, checked against the named constant.
		if (pair.l == VALUE_NOT_PRESENT)
		{
			pair.r = Integer.MAX_VALUE;
			return pair;
		}

		stack.add(pair);

		int minLoopIndex = counter + 1;

		for (int k = 0; k < trans_array.length; k++)
		{
			int u = trans_array[k];
			int ln = VALUE_NOT_PRESENT;
			boolean fsaPresent = fsa.transitionPresent(nodeIndex, u);
			if (fsaPresent) ln = fsa.transitionValue(nodeIndex, u);

			boolean rfsaPresent = rfsa.transitionPresent(u);
			if (fsaPresent && !rfsaPresent)
			{
				fsa.setNodeCell(newNode, u, ln);
			} else if (rfsaPresent)
			{
				if (u < fsa.getFirstLinkIndex())
				{
					fsa.setOrFree(newNode, u, fsa
							.getIntegerValueManipulator().integerValueMerge(u,
									ln, rfsa.transitionValue(u)));
				} else
				{
					Utils.ModifiableIntPair subWord = mergeLoopRecursionBig(ln, rfsa
							.getTransition(u));

					minLoopIndex = Math.min(minLoopIndex, subWord.r);
					fsa.setOrFree(newNode, u, subWord.l);
				}
			}
		}

		rfsa.finalizeCopy();

		integrateNode(pair, minLoopIndex, counter);

		return pair;
	}

	static String getCopyright()
	{
		return "\n\nLicensed Materials - Property of Example Vendor\nASW16ZZ\n(C) Copyright Example Vendor Inc. 2003, 2009. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n";
	}
}
