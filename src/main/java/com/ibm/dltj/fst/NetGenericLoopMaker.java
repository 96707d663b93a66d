/*
 * Copies the part of the automaton reachable from a start node, and at each node whose label-1
 * loop set contains the current loop id it merges that node's branches with a base node and drops
 * the id from the set. The copy follows link labels depth first. It numbers nodes in visit order
 * and pushes them on the inherited stack, so that integrateNode can either attach a finished node
 * or hand a closed loop to the minimizer. attach_map remembers visited nodes for one call and
 * holds a reference on each. attachLoopEnds and attachTrail release those references once the root
 * copy is built. Label-1 values are ids in a SetIndex, served through LoopIVManip.
 */
package com.ibm.dltj.fst;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.util.SetIndex;
import com.ibm.dltj.util.Utils;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetGenericLoopMaker extends NetGenericInPlaceMerger
{
	/**
	 * Set store behind label-1 values; the same instance is shared with ivmanip, so sets merged
	 * through either one are the same.
	 */
	final SetIndex      loop_nests;
	final LoopReferenceCounter   ref;
	final NetGeneric.IntegerValueManipulator ivmanip;
	/**
	 * Node that matching branches are merged with in makeLoopRecursion; set by each public entry
	 * before the walk starts.
	 */
	int loop_base;
	
	/**
	 * Per-call record of source node index to its copy pair; each key carries one reference tagged
	 * -1, which the entry methods release before clearing the map.
	 */
	final Map<Integer, Utils.ModifiableIntPair> attach_map;
	/**
	 * Loop id looked up in, and removed from, each visited node's loop set.
	 */
	int loop_id;

	NetGenericLoopMaker(NetGenericFullAccess fsa)
	{
		this(fsa,new SetIndex());
	}

	private NetGenericLoopMaker(NetGenericFullAccess fsa, SetIndex loopnests)
	{
		super(fsa,-1,null);
		ivmanip = new LoopIVManip(fsa.getIntegerValueManipulator(),loopnests);
		loop_nests = loopnests;
		ref=fsa.getReferences();
		attach_map = new HashMap<>();
	}

	/*
	 * Label 1 holds loop-set values, which are kept in loopNests; all other
	 * labels are passed on to the wrapped manipulator.
	 */
	static final class LoopIVManip implements NetGeneric.IntegerValueManipulator
	{
		final NetGeneric.IntegerValueManipulator manip;
		final SetIndex loopNests;

		LoopIVManip(NetGeneric.IntegerValueManipulator manip, SetIndex loopnests)
		{
			this.manip = manip;
			loopNests = loopnests;
		}

		public int referenceIntegerValue(int label, int value)
		{
			// Loop-set ids are not reference counted here, so label 1 passes through unchanged and
			// never reaches the wrapped manipulator.
			if (label==1) return value;
			else return manip.referenceIntegerValue(label,value);
		}

		public void dereferenceIntegerValue(int label, int value)
		{
			if (label==1) ;
			else manip.dereferenceIntegerValue(label,value);
		}

		public int integerValueMergeInternal(int label, int value,
				int new_value) throws DLTException
		{
			// Two loop sets are combined by SetIndex, which returns the id of the merged set.
			if (label==1) return loopNests.merge(value,new_value);
			else return manip.integerValueMergeInternal(label, value, new_value);
		}

		public Object getObject(int label, int value) throws DLTException
		{
			if (label==1) return loopNests.getSet(value);
			else return manip.getObject(label, value);
		}

		public int integerValueMerge(int label, int integerValue, Object newValue)
				throws DLTException
		{
			if (label==1) return loopNests.merge(integerValue,(BitSet)newValue);
			else return manip.integerValueMerge(label, integerValue, newValue);
		}

		public String getName(int label)
		{
			if (label==1) return "loopset";
			else return manip.getName(label);
		}
	}

	NetGeneric.IntegerValueManipulator getIntegerValueManipulator()
	{
		return ivmanip;
	}

	/**
	 * Resets the visit counter so this walk numbers nodes from 0, copies from loop_base itself,
	 * and returns the copy's root after dropping the temporary references.
	 */
	int attachLoopEnds(int loop_base,int loop)
	throws DLTException
	{
		this.loop_base = loop_base;
		this.loop_id = loop;
		int root;
		index_counter = 0;
		root = makeLoopRecursion(loop_base).l;
		// Each visited node got one reference in makeLoopRecursion; releasing it while keeping
		// root lets unneeded originals go without freeing the new root.
		for (Iterator en = attach_map.keySet().iterator(); en.hasNext();)
		{
			int key = ((Integer)en.next()).intValue();
			ref.removeReferenceKeeping(-1,key,root);
		}
		attach_map.clear();
		return root;
	}

	/**
	 * Same walk as attachLoopEnds, but it starts at trailhead while branches are merged into
	 * trailbase.
	 */
	int attachTrail(int trailhead, int trailbase, int loop)
	throws DLTException
	{
		this.loop_base  = trailbase;
		this.loop_id = loop;
		int root;
		index_counter = 0;
		root = makeLoopRecursion(trailhead).l;
		for (Iterator en = attach_map.keySet().iterator(); en.hasNext();)
		{
			int key = ((Integer)en.next()).intValue();
			ref.removeReferenceKeeping(-1,key,root);
		}
		attach_map.clear();
		return root;
	}

	private Utils.ModifiableIntPair makeLoopRecursion(int nodeIndex)
	throws DLTException
	{

		// A hit means this node is already copied or on the stack; returning its pair lets a cycle
		// report the pending counter to its caller.
		Utils.ModifiableIntPair pair = attach_map.get(new Integer(nodeIndex));
		if (pair != null) return pair;

		int v=-1;
		if (fsa.transitionPresent(nodeIndex,1))
			v = fsa.transitionValue(nodeIndex, 1);
		// Taken before any merge, so a node that is replaced by its merged form still owns this
		// visit number.
		int counter = index_counter++;
		// A node without a label-1 transition looks up -1 here.
		if (loop_nests.contains(v,loop_id))
		{
			int merged = mergeBranchesInLoopMaker(nodeIndex,loop_base);
			// Keeps merged alive while modifyNode rewrites its loop set; the hold is then moved
			// off merged while r is kept.
			ref.addReference(-1,merged);

			v = fsa.transitionValue(merged, 1);
			v = loop_nests.remove(v,loop_id);
			int r = fsa.modifyNode(merged,1,v);
			ref.removeReferenceKeeping(-1,merged,r);
			// When the rewrite yields another node, the old index is mapped too, so later visits
			// to it reuse the same copy.
			if (r != nodeIndex)
			{
				Utils.ModifiableIntPair op;
				// If r was already visited, the old index simply shares r's pair, and no new copy
				// is made.
				if (null != (op = attach_map.get(new Integer(r))))
				{
					ref.addReference(-1,nodeIndex);
					attach_map.put(new Integer(nodeIndex),op);
					return op;
				}
				pair = new Utils.ModifiableIntPair(r,counter);
				ref.addReference(-1,nodeIndex);
				attach_map.put(new Integer(nodeIndex),pair);
				nodeIndex = r;
			}
			else pair = new Utils.ModifiableIntPair(nodeIndex,counter);
		}
		else pair = new Utils.ModifiableIntPair(nodeIndex,counter);

		ref.addReference(-1,nodeIndex);
		attach_map.put(new Integer(nodeIndex),pair);

		int mi = fsa.getMaxIndex();

		int copy;
		// Reserves an empty copy of nodeIndex; its cells are filled below, with link targets
		// replaced by their copies.
		pair.l = copy = fsa.reserveFitForCopy(nodeIndex, BASE_EMPTY, VALUE_NOT_PRESENT);
		// Starts above this node's own counter, so if no child is pending, integrateNode treats
		// the node as not looping.
		int minPendingStack = counter+1;
		stack.add(pair);

		for (int k=1; k < mi ; k++)
		{
			if (fsa.transitionPresent(nodeIndex, k))
			{
				int linkedNode = fsa.transitionValue(nodeIndex, k);
				if (k >= fsa.getFirstLinkIndex())
				{
					// Value labels below the first link index are copied as they are; only link
					// targets are walked and swapped for copies.
					Utils.ModifiableIntPair subWord = makeLoopRecursion(linkedNode);
					minPendingStack = Math.min(minPendingStack, subWord.r);
					linkedNode = subWord.l;
				}
				fsa.setNodeCell(copy, k, linkedNode);
			}
		}

		// Example: node 0 links to node 1, which links back to 0; node 1 reports 0, so node 0 gets
		// minPendingStack 0, equal to its counter, and closes the loop.
		integrateNode(pair, minPendingStack, counter);

		return pair;
	}

	static String getCopyright()
	{
		return "\n\n(C) Copyright Example Vendor Inc. 2003, 2009.\n\n";
	}

	/**
	 * Registers a loop set that holds next_value, built from the empty set, and returns what
	 * loop_nests.add gives back.
	 */
	int allocateLoopNest(int next_value)
	{
		return loop_nests.add(SetIndex.EMPTYSET,next_value);
	}

}
